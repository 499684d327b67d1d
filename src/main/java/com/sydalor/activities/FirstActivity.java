package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher entry, also opened by the widget's app icon: it opens the hub and closes itself.
 */
public class FirstActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainPlannerActivity.class));
		finish();
	}
}
