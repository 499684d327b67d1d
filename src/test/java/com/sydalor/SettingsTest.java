/*
 * Two tests work settings through the screens and check their effect elsewhere. The first opens
 * the settings screen from the hub, picks list entries with choose, writes the signature text
 * directly, then checks the hub background on return and the signature in a new SMS from
 * newSmsText. The second fills a contacts provider with contact, runs ForwardingActivity's pickers
 * through pick, reads the shown text with assertShown and, after a pause, the saved preferences
 * with entries.
 */
package com.sydalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.activities.CustomPreferencesActivity;
import com.sydalor.activities.DeletePickedContactsActivity;
import com.sydalor.activities.ForwardingActivity;
import com.sydalor.activities.MainPlannerActivity;
import com.sydalor.activities.MessageActivity;
import com.sydalor.activities.PickContactsActivity;
import com.sydalor.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen as the other screens see it, and ForwardingActivity's contact pickers.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void backgroundAndSignatureChosenInSettingsApplyElsewhere() {
		ActivityController<MainPlannerActivity> hub =
				Robolectric.buildActivity(MainPlannerActivity.class).setup();
		View root = hub.get().findViewById(R.id.llMainPlannerActivity);
		assertFalse(root.getBackground() instanceof ColorDrawable); // blue is a drawable
		hub.get().findViewById(R.id.settingsImage).performClick();
		// The same settings intent is reused later to open the screen a second time.
		Intent settings = shadowOf(hub.get()).getNextStartedActivity();
		// Stopped here so that the restart below takes the hub through its restart and resume path
		// again.
		hub.pause().stop();

		ActivityController<CustomPreferencesActivity> screen =
				Robolectric.buildActivity(CustomPreferencesActivity.class, settings).setup();
		choose(screen.get(), R.string.lvPreferencesActivity_backgroundKey, 2); // White
		String textKey = app.getString(R.string.lvPreferencesActivity_signTextKey);
		((EditTextPreference) screen.get().findPreference(textKey)).setText("Ann");
		choose(screen.get(), R.string.lvPreferencesActivity_signKey, 0); // SMS
		screen.pause().stop().destroy();
		hub.restart().start().resume();
		// 0xFFFFFFFF is opaque white.
		assertEquals(0xFFFFFFFF, ((ColorDrawable) root.getBackground()).getColor());

		// The signature follows a line break after the still-empty text.
		assertEquals("\nAnn", newSmsText());
		screen = Robolectric.buildActivity(CustomPreferencesActivity.class, settings).setup();
		String signKey = app.getString(R.string.lvPreferencesActivity_signKey);
		assertEquals(0, PreferenceUtil.getInt(app, signKey, -1)); // an int, shown again on return
		// The list preference shows the stored int back as the string "0".
		assertEquals("0", ((ListPreference) screen.get().findPreference(signKey)).getValue());
		choose(screen.get(), R.string.lvPreferencesActivity_signKey, 3); // None
		// Choosing "None" leaves the new SMS text empty.
		assertEquals("", newSmsText());
	}

	/**
	 * Taps the preference's row on the settings screen and the entry in the dialog it opens.
	 */
	private static void choose(CustomPreferencesActivity screen, int key, int entry) {
		// Idling first lets the list view lay out its rows.
		shadowOf(Looper.getMainLooper()).idle();
		ListPreference pref = (ListPreference) screen.findPreference(screen.getString(key));
		// Assumes the row position equals the preference's order, which holds only while every
		// preference sits at its own order in the list.
		shadowOf(screen.getListView()).performItemClick(pref.getOrder());
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is the entry list opened by the row tap.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A new SMS as the planner's button opens it.
	 */
	private String newSmsText() {
		Intent create = new Intent("com.sydalor.activities.action.CreateMessage")
				.putExtra("congatulation_type_id", 3).putExtra("email_key", false);
		Activity message = Robolectric.buildActivity(MessageActivity.class, create).setup().get();
		return ((EditText) message.findViewById(R.id.etMessageActivity_text)).getText().toString();
	}

	@Test
	public void pickedNumbersAndEmailsAreKeptByTheirBoxes() {
		HostStore.install("com.android.contacts");
		// Ann has both a phone and an e-mail, so both pickers list her.
		contact("phones", "Ann", "+1 555-0101");
		contact("phones", "Bob", "5550202");
		contact("phones", "Cy", "5550303");
		contact("emails", "Ann", "ann@example.com");
		contact("emails", "Dan", "dan@example.com");
		ActivityController<ForwardingActivity> screen =
				Robolectric.buildActivity(ForwardingActivity.class).setup();
		ForwardingActivity fwd = screen.get();

		fwd.findViewById(R.id.btnFindNumbers).performClick();
		// Rows 0 and 1 pick Ann and Bob; Ann's number is shown without spaces or dash.
		pick(fwd, PickContactsActivity.class, 0, 1);
		fwd.findViewById(R.id.btnFindEmails).performClick();
		pick(fwd, PickContactsActivity.class, 1);
		assertShown(fwd, "+15550101,\n5550202", "Ann,\nBob", "dan@example.com", "Dan");

		fwd.findViewById(R.id.llNumbersForward).performClick();
		// The delete picker drops row 0, Ann, from the numbers.
		pick(fwd, DeletePickedContactsActivity.class, 0);
		assertShown(fwd, "5550202", "Bob", "dan@example.com", "Dan");
		fwd.findViewById(R.id.chbNumbers).performClick();
		// Pausing saves: the checked list goes to forwarding_numbers_key, the unchecked e-mails to
		// forwarding_numbers_not_send_key.
		screen.pause();
		assertEquals(Arrays.asList("5550202"), entries("forwarding_numbers_key"));
		assertEquals(Arrays.asList("dan@example.com"), entries("forwarding_numbers_not_send_key"));

		screen = Robolectric.buildActivity(ForwardingActivity.class).setup();
		fwd = screen.get();
		assertShown(fwd, "5550202", "Bob", "dan@example.com", "Dan");
		assertTrue(((CheckBox) fwd.findViewById(R.id.chbNumbers)).isChecked());
		assertFalse(((CheckBox) fwd.findViewById(R.id.chbEmails)).isChecked());
		fwd.findViewById(R.id.chbEmails).performClick();
		screen.pause();
		// Checking the e-mail box moves its addresses into forwarding_numbers_key after the
		// numbers.
		assertEquals(Arrays.asList("5550202", "dan@example.com"), entries("forwarding_numbers_key"));
		assertEquals(Arrays.asList(), entries("forwarding_numbers_not_send_key"));
		fwd = Robolectric.buildActivity(ForwardingActivity.class).setup().get();
		assertTrue(((CheckBox) fwd.findViewById(R.id.chbEmails)).isChecked());
	}

	/**
	 * Inserts one data row under the "phones" or "emails" path with its name and value.
	 */
	private void contact(String kind, String name, String value) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("data1", value);
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/" + kind), v);
	}

	/**
	 * Runs the picker ForwardingActivity asked for: taps the rows, OK, and hands back its result.
	 */
	private static void pick(ForwardingActivity fwd, Class<? extends Activity> picker, int... rows) {
		// Takes the request ForwardingActivity made, so the picker is built with the same intent.
		ShadowActivity.IntentForResult request = shadowOf(fwd).getNextStartedActivityForResult();
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(picker, request.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int row : rows) {
			// Both pickers share the list and OK button ids.
			shadowOf((ListView) a.findViewById(R.id.lvPickContactsActivity_contacts)).performItemClick(row);
		}
		a.findViewById(R.id.btnPickContactsActivity_ok).performClick();
		assertTrue(a.isFinishing());
		// Hands the picker's result back to ForwardingActivity as if the picker had returned.
		shadowOf(fwd).receiveResult(request.intent, shadowOf(a).getResultCode(),
				shadowOf(a).getResultIntent());
	}

	private static void assertShown(Activity fwd, String numbers, String names, String emails,
			String emailNames) {
		// Order is numbers, their names, e-mails, their names.
		assertEquals(Arrays.asList(numbers, names, emails, emailNames), shown(fwd, R.id.tvForvard_numbers,
				R.id.tvForvard_numbers_name, R.id.tvForvard_emails, R.id.tvForvard_emails_name));
	}

	private static List<String> shown(Activity activity, int... ids) {
		List<String> shown = new ArrayList<String>();
		for (int id : ids) {
			shown.add(((TextView) activity.findViewById(id)).getText().toString());
		}
		return shown;
	}

	private List<String> entries(String key) {
		List<String> list = new ArrayList<String>();
		// Splits on commas and drops blank entries: " ,a, b ," gives [a, b].
		for (String entry : PreferenceUtil.getString(app, key).split(",")) {
			if (entry.trim().length() > 0) {
				list.add(entry.trim());
			}
		}
		return list;
	}
}
