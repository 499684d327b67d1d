/*
 * Builds FirstActivity, takes the hub intent it starts and opens MainPlannerActivity with it, then
 * opens CongratulationTypesActivity directly; save renders each window to a PNG. Native graphics
 * mode gives the drawing real pixels.
 */
package com.sydalor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sydalor.activities.CongratulationTypesActivity;
import com.sydalor.activities.FirstActivity;
import com.sydalor.activities.MainPlannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (see README): opens both launcher entries and writes a PNG of
 * each screen they show to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

	@Test
	public void start() throws Exception {
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent hub = shadowOf(first).getNextStartedActivity();
		save(Robolectric.buildActivity(MainPlannerActivity.class, hub).setup().get(),
				"MainPlannerActivity");
		save(Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get(),
				"CongratulationTypesActivity");
	}

	private static void save(Activity activity, String name) throws Exception {
		// Idling finishes layout; createBitmap throws on a zero width or height.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
