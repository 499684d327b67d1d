/*
 * Walks the planners from the hub. Hub rows start PlannerActivity with email_key false or true, or
 * CongratulationsActivity for events. Their new and edit buttons send CreateMessage and
 * EditMessage actions, which resolve to MessageActivity. Messages are saved with
 * DBController.saveMessage by type (3 SMS, 4 mail, 2 events) and checked by rendering adapter rows
 * as "dd.MM.yyyy HH:mm | recipient | text". The history button switches a planner to past messages
 * and turns the new button into Clear. Removals are confirmed in an AlertDialog, and some are
 * refused with the messageNoDelete toast.
 */
package com.sydalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sydalor.activities.CongratulationsActivity;
import com.sydalor.activities.MainPlannerActivity;
import com.sydalor.activities.MessageActivity;
import com.sydalor.activities.PlannerActivity;
import com.sydalor.controllers.DBController;
import com.sydalor.sevices.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS and mail planners, the message editor and the events list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlannerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newMessageFromThePlannerIsListedOncePerRecipient() {
		// The intent is taken from a real hub click, so it carries the same extras the hub sends.
		Intent toPlanner = fromHub(R.id.llPlanner);
		assertEquals(PlannerActivity.class.getName(), toPlanner.getComponent().getClassName());
		assertFalse(toPlanner.getBooleanExtra("email_key", true));
		Activity planner = open(PlannerActivity.class, toPlanner);
		planner.findViewById(R.id.btnPlannerActivity_newNotification).performClick();
		// The create intent holds the planner's type, 3 for SMS.
		Intent create = toEditor(shadowOf(planner).getNextStartedActivity(), "CreateMessage");
		assertEquals(3, create.getIntExtra("congatulation_type_id", -1));

		Activity editor = open(MessageActivity.class, create);
		// Tomorrow at 15:45; the date and time pickers are set to the same values because the
		// editor saves what they show.
		Calendar when = at(Calendar.DAY_OF_MONTH, 1, 15, 45);
		// Two recipients split on the comma become two rows with the same time and text.
		type(editor, "+100200300, 5551234", "Happy birthday");
		((DatePicker) editor.findViewById(R.id.dpMessageActivity_date)).updateDate(
				when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) editor.findViewById(R.id.tpMessageActivity_time);
		time.setCurrentHour(15);
		time.setCurrentMinute(45);
		// Clears earlier services, so the next one read is the one started by Save.
		shadowOf(app).clearStartedServices();
		editor.findViewById(R.id.btnMessageActivity_save).performClick();
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(editor.isFinishing());

		// Rows are listed in recipient order, one per recipient.
		assertEquals(Arrays.asList(row(when, "+100200300", "Happy birthday"),
				row(when, "5551234", "Happy birthday")), rows(open(PlannerActivity.class, toPlanner)));
	}

	@Test
	public void tappedRowOpensItsMessageAndTheEditIsListed() {
		Calendar when = at(Calendar.DAY_OF_MONTH, 3, 8, 5);
		int id = save(3, when, "Old text", 0, "+100200300", "5551234");
		Intent toPlanner = fromHub(R.id.llPlanner);
		Activity planner = open(PlannerActivity.class, toPlanner);
		// Row 1 shows the second recipient, yet the edit intent carries the one id saveMessage
		// returned, so both recipients belong to one stored message.
		shadowOf(list(planner)).performItemClick(1);
		Intent edit = toEditor(shadowOf(planner).getNextStartedActivity(), "EditMessage");
		assertEquals(id, edit.getIntExtra("congratulation_id", -1));

		Activity editor = open(MessageActivity.class, edit);
		EditText text = (EditText) editor.findViewById(R.id.etMessageActivity_text);
		// The editor joins the recipients with ", " when it loads the message.
		assertEquals("+100200300, 5551234", ((EditText) editor.findViewById(
				R.id.etMessageActivity_contacts)).getText().toString());
		assertEquals("Old text", text.getText().toString());
		text.setText("New text");
		editor.findViewById(R.id.btnMessageActivity_save).performClick();
		assertTrue(editor.isFinishing());
		// the date and time shown by the editor are saved back unchanged
		assertEquals(Arrays.asList(row(when, "+100200300", "New text"),
				row(when, "5551234", "New text")), rows(open(PlannerActivity.class, toPlanner)));
	}

	@Test
	public void editorRefusesAMessageWithoutRecipientOrText() {
		Intent create = new Intent("com.sydalor.activities.action.CreateMessage")
				.putExtra("congatulation_type_id", 3).putExtra("email_key", false);
		// " , " has no recipient after splitting, which raises the noContacts toast, and text made
		// only of spaces counts as empty, which raises noText; in both cases the editor stays open
		// and no service starts.
		String[][] cases = { { " , ", "Hello", app.getString(R.string.msgMessageActivity_noContacts) },
				{ "5551234", "  ", app.getString(R.string.msgMessageActivity_noText) } };
		for (String[] c : cases) {
			Activity editor = open(MessageActivity.class, create);
			type(editor, c[0], c[1]);
			shadowOf(app).clearStartedServices();
			editor.findViewById(R.id.btnMessageActivity_save).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
			assertNull(shadowOf(app).getNextStartedService());
		}
		// Neither refused case stored anything.
		assertEquals(0, DBController.readMessageCount(app));
	}

	@Test
	public void historyHoldsWhatIsBeforeTheCurrentMinuteAndEachPlannerItsOwnType() throws Exception {
		// Waits until the seconds are at most 55, so the minute cannot roll over before the
		// planner reads the list; otherwise the message saved for now could already count as
		// history.
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(200);
		}
		Calendar now = Calendar.getInstance();
		Calendar before = Calendar.getInstance();
		before.add(Calendar.MINUTE, -1);
		Calendar later = at(Calendar.DAY_OF_MONTH, 2, 9, 0);
		save(3, before, "Past", 0, "111");
		save(3, now, "Now", 0, "222");
		save(4, later, "Mail", 0, "a@example.com");
		save(4, before, "Old mail", 0, "b@example.com");

		Activity planner = open(PlannerActivity.class, fromHub(R.id.llPlanner));
		// The SMS planner lists only the message of the current minute; the one from a minute
		// before is history, and the mail messages belong to the other planner.
		assertEquals(Arrays.asList(row(now, "222", "Now")), rows(planner));
		planner.findViewById(R.id.btnPlannerActivity_history).performClick();
		// In history mode the new button reads Clear.
		assertEquals(app.getString(R.string.btnClear), ((Button) planner.findViewById(
				R.id.btnPlannerActivity_newNotification)).getText().toString());
		assertEquals(Arrays.asList(row(before, "111", "Past")), rows(planner));

		// The mail planner keeps the same split between upcoming and past, with only type 4
		// messages.
		Intent toMail = fromHub(R.id.llMailPlanner);
		assertTrue(toMail.getBooleanExtra("email_key", false));
		Activity mail = open(PlannerActivity.class, toMail);
		assertEquals(Arrays.asList(row(later, "a@example.com", "Mail")), rows(mail));
		mail.findViewById(R.id.btnPlannerActivity_history).performClick();
		assertEquals(Arrays.asList(row(before, "b@example.com", "Old mail")), rows(mail));
	}

	/**
	 * History rows (recurrence index, sends): 5 times after 4 and 3 times after 2 are kept, 3 times
	 * after 3 and once are removed. 3 times after 3 is confirmed after the screen went off and on.
	 */
	@Test
	public void removalTakesOneRowAndSparesMessagesStillRepeating() {
		Calendar soon = at(Calendar.DAY_OF_MONTH, 1, 9, 0);
		// Upcoming with recurrence 3 and two recipients; the first removal below takes only the
		// row for "111".
		save(3, soon, "Soon", 3, "111", "222");
		Calendar[] past = new Calendar[4];
		int[][] cyclicAndSent = { { 3, 4 }, { 2, 3 }, { 0, 0 }, { 2, 2 } };
		for (int i = 0; i < past.length; i++) {
			// Yesterday at 10:00, 11:00, 12:00 and 13:00, so the history rows follow the index i.
			past[i] = at(Calendar.DAY_OF_MONTH, -1, 10 + i, 0);
			int id = save(3, past[i], "Sent " + i, cyclicAndSent[i][0], "30" + i);
			for (int n = 0; n < cyclicAndSent[i][1]; n++) {
				// Called once for each recorded send of the message.
				DBController.increaseWasCyclics(app, id);
			}
		}
		// The controller is kept so the screen's lifecycle can be driven while a dialog is open.
		ActivityController<PlannerActivity> screen =
				Robolectric.buildActivity(PlannerActivity.class, fromHub(R.id.llPlanner)).setup();
		Activity planner = screen.get();
		longPressAndYes(planner, 0);
		assertEquals(Arrays.asList(row(soon, "222", "Soon")), rows(planner));

		planner.findViewById(R.id.btnPlannerActivity_history).performClick();
		assertEquals(4, rows(planner).size());
		// Row 0 is past[0] (recurrence 3, 4 sends), and its removal is refused with the
		// messageNoDelete toast.
		longPressAndYes(planner, 0);
		assertEquals(app.getString(R.string.messageNoDelete), ShadowToast.getTextOfLatestToast());
		assertEquals(4, rows(planner).size());
		ListView list = list(planner);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// Row 1 is past[1] (recurrence 2, 3 sends); the dialog stays open through pause, stop,
		// restart and resume, and confirming it still removes that row.
		screen.pause().stop().restart().resume(); // screen off and on with the dialog open
		yes();
		assertEquals(Arrays.asList(row(past[0], "300", "Sent 0"), row(past[2], "302", "Sent 2"),
				row(past[3], "303", "Sent 3")), rows(planner));

		// Clears the earlier toast, so the next assertion can only pass on a toast raised by
		// Clear.
		ShadowToast.reset();
		// Clear removes past[2], which has no recurrence and no sends, and refuses past[0] and
		// past[3], raising the toast again.
		planner.findViewById(R.id.btnPlannerActivity_newNotification).performClick();
		yes();
		assertEquals(app.getString(R.string.messageNoDelete), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(row(past[0], "300", "Sent 0"), row(past[3], "303", "Sent 3")),
				rows(planner));
	}

	@Test
	public void eventsListOpensTheEditorAndCreatesEvents() {
		// Events are type 2, 5 and 40 days ahead, so "Trip" is row 1.
		save(2, at(Calendar.DAY_OF_MONTH, 5, 9, 0), "Party", 0, "111");
		int second = save(2, at(Calendar.DAY_OF_MONTH, 40, 9, 0), "Trip", 0, "222");
		Intent toEvents = fromHub(R.id.llEvents);
		assertEquals(CongratulationsActivity.class.getName(), toEvents.getComponent().getClassName());
		Activity events = open(CongratulationsActivity.class, toEvents);
		assertEquals(app.getString(R.string.tvEvents), ((TextView) events.findViewById(
				R.id.tvCongratulationsActivity_congratulations)).getText().toString());
		ListView list = (ListView) events.findViewById(R.id.lvCongratulationsActivity_congratulations);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		Intent edit = toEditor(shadowOf(events).getNextStartedActivity(), "EditMessage");
		assertEquals(second, edit.getIntExtra("congratulation_id", -1));

		// The events screen's new button opens the editor with type 2.
		events.findViewById(R.id.btnCongratulationsActivity_newNotification).performClick();
		Intent create = toEditor(shadowOf(events).getNextStartedActivity(), "CreateMessage");
		assertEquals(2, create.getIntExtra("congatulation_type_id", -1));
		Activity editor = open(MessageActivity.class, create);
		((EditText) editor.findViewById(R.id.etMessageActivity_name)).setText("Picnic");
		type(editor, "333", "Come along");
		editor.findViewById(R.id.btnMessageActivity_save).performClick();
		assertTrue(editor.isFinishing());
		list = (ListView) open(CongratulationsActivity.class, toEvents)
				.findViewById(R.id.lvCongratulationsActivity_congratulations);
		// Reopening the list shows the saved event as a third row.
		assertEquals(3, list.getAdapter().getCount());
	}

	/**
	 * Builds a new hub, clicks one of its rows, and returns the intent it started without starting
	 * it.
	 */
	static Intent fromHub(int rowId) {
		Activity hub = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
		hub.findViewById(rowId).performClick();
		return shadowOf(hub).getNextStartedActivity();
	}

	/**
	 * Idles after setup so posted work, such as filling the list, has run before the test reads
	 * the screen.
	 */
	static Activity open(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Checks the intent's action and that it reaches the editor. */
	private Intent toEditor(Intent intent, String action) {
		assertEquals("com.sydalor.activities.action." + action, intent.getAction());
		// Resolving through the package manager checks that the implicit action reaches the editor
		// by its manifest filter, not only that it has the right name.
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		assertEquals(MessageActivity.class.getName(), target.activityInfo.name);
		return intent;
	}

	private static void type(Activity editor, String contacts, String text) {
		((EditText) editor.findViewById(R.id.etMessageActivity_contacts)).setText(contacts);
		((EditText) editor.findViewById(R.id.etMessageActivity_text)).setText(text);
	}

	/**
	 * Saves a new message (id -1) whose date is MM.dd, so month 3 day 5 gives "03.05"; year, hour
	 * and minute come from the calendar and "Name" serves as both name and title, and the message
	 * id is returned.
	 */
	private int save(int type, Calendar when, String text, int cyclic, String... to) {
		String date = String.format(Locale.US, "%02d.%02d", when.get(Calendar.MONTH) + 1,
				when.get(Calendar.DAY_OF_MONTH));
		return DBController.saveMessage(app, -1, type, "Name", date, when.get(Calendar.YEAR),
				when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), text, "Name", to, 8,
				cyclic, false, true);
	}

	/**
	 * Now, moved by amount in field, with the hour and minute replaced; seconds stay as they are,
	 * which the minute-precision row format does not show.
	 */
	private static Calendar at(int field, int amount, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(field, amount);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/**
	 * Builds the same text that rows() reads back from the three row views.
	 */
	private static String row(Calendar when, String to, String text) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(when.getTime()) + " | "
				+ to + " | " + text;
	}

	private static ListView list(Activity planner) {
		return (ListView) planner.findViewById(R.id.lvPlannerActivity_enrties);
	}

	/** The planner's rows as "when | to | text". */
	private static List<String> rows(Activity planner) {
		ListView list = list(planner);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Children 0, 1 and 2 hold the time, the recipient and the text.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.getChildAt(0)).getText() + " | "
					+ ((TextView) row.getChildAt(1)).getText() + " | "
					+ ((TextView) row.getChildAt(2)).getText());
		}
		return rows;
	}

	/**
	 * Calls the long-click listener directly for a position and then confirms the dialog it opens.
	 */
	static void longPressAndYes(Activity planner, int position) {
		ListView list = list(planner);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		yes();
	}

	/**
	 * Idling first lets the dialog appear, and idling after the click lets the removal and the
	 * list refresh finish.
	 */
	private static void yes() {
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
