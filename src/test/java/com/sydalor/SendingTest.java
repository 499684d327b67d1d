/*
 * Tests save messages straight into the database through plan, run NotificationService once so it
 * turns saved rows into AlarmManager alarms, then read those alarms back from Robolectric's shadow
 * alarm manager, split by the receiver they target. An alarm is fired with fire, which sends its
 * pending intent and drains the main looper so the receiver runs. SMS sends land in SentSms.SENT,
 * and widget, planner and notification effects are read from their shadows. A message must be
 * saved before the service runs, and an alarm must be fired before its send count is read.
 */
package com.sydalor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sydalor.activities.PlannerActivity;
import com.sydalor.broadcasts.NotificationSenderBroadcast;
import com.sydalor.broadcasts.SmsSenderBroadcast;
import com.sydalor.controllers.DBController;
import com.sydalor.sevices.NotificationService;
import com.sydalor.sevices.SmsHistoryScanService;
import com.sydalor.sevices.StartObserversService;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.values.PreferenceKey;
import com.sydalor.widgets.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Planned SMS and e-mail sent by their alarms, the send count, reminders, forwarding of incoming
 * SMS and the widget's planner switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SendingTest {

	/**
	 * Recipients in the order the sends are expected to appear in SentSms.SENT.
	 */
	private static final String[] NUMBERS = { "100200300", "5551234" };

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void provideSmsService() {
		// SENT is static, so this runs before each test to drop sends left from earlier tests.
		SentSms.install();
	}

	@Test
	public void plannedSmsIsSentToEveryNumberAtItsTimeAndCounted() throws Exception {
		Calendar when = daysAhead(1);
		// Type 3 is the SMS type these tests use, 4 the mail one; frequency 8 with recurrence 0
		// gives a one-shot alarm, as the interval 0 check below shows.
		int id = plan(3, when, NUMBERS, 8, 0, false, true);
		runNotificationService();
		List<ScheduledAlarm> sms = alarms(SmsSenderBroadcast.class);
		assertEquals(1, sms.size());
		assertEquals(0, sms.get(0).interval);
		assertWithinMinute(when, sms.get(0));

		// Cleared so that the next started service read below can only come from the sender.
		shadowOf(app).clearStartedServices();
		fire(sms.get(0));
		// Each recipient gets the message text, in NUMBERS order.
		assertEquals(Arrays.asList("100200300: See you", "5551234: See you"), SentSms.SENT);
		// wasCyclics counts the sends made so far: one after the first firing.
		assertEquals(1, DBController.readMessageModel(app, id).getWasCyclics());
		// The sender starts NotificationService again after sending.
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void recipientRemovedInThePlannerGetsNoSms() throws Exception {
		plan(3, daysAhead(1), NUMBERS, 8, 0, false, true);
		runNotificationService();
		Activity planner = PlannerTest.open(PlannerActivity.class,
				PlannerTest.fromHub(R.id.llPlanner));
		shadowOf(app).clearStartedServices();
		// Long-pressing row 0 and confirming removes 100200300, as the send list after firing
		// shows.
		PlannerTest.longPressAndYes(planner, 0);
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The service must run again so the alarm is set from the changed message.
		runNotificationService();
		fire(alarms(SmsSenderBroadcast.class).get(0));
		assertEquals(Arrays.asList("5551234: See you"), SentSms.SENT);
	}

	/** An emptied "Remind days before" setting counts as 2 days. */
	@Test
	public void emptiedReminderDaysRemindTwoDaysBefore() {
		PreferenceUtil.putString(app, app.getString(R.string.etPreferencesActivity_reminderDaysKey),
				"");
		Calendar when = daysAhead(5);
		plan(3, when, NUMBERS, 8, 0, true, true);
		runNotificationService();
		// The SMS alarm is still set next to the reminder.
		assertEquals(1, alarms(SmsSenderBroadcast.class).size());
		// The reminder is expected two days before the send time: 5 days ahead becomes 3.
		when.add(Calendar.DAY_OF_YEAR, -2);
		assertWithinMinute(when, alarms(NotificationSenderBroadcast.class).get(0));
	}

	/**
	 * Daily, 2 sends (recurrence index 1), first time already passed; then an inactive message.
	 */
	@Test
	public void repeatingSmsStopsAfterItsCountAndInactiveIsNotScheduled() throws Exception {
		int id = plan(3, daysAhead(-3), new String[] { "5551234" }, 4, 1, false, true);
		// Each round reschedules from the database, checks the alarm and fires it once.
		for (int send = 1; send <= 2; send++) {
			runNotificationService();
			List<ScheduledAlarm> sms = alarms(SmsSenderBroadcast.class);
			assertEquals(1, sms.size());
			assertEquals(AlarmManager.INTERVAL_DAY, sms.get(0).interval);
			long ahead = sms.get(0).triggerAtTime - System.currentTimeMillis();
			// The first time lies 3 days back, so the next trigger must fall within the coming
			// day.
			assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
			fire(sms.get(0));
			assertEquals(send, DBController.readMessageModel(app, id).getWasCyclics());
		}
		assertEquals(2, SentSms.SENT.size());
		runNotificationService();
		// After the two sends the service sets no further SMS alarm.
		assertEquals(0, alarms(SmsSenderBroadcast.class).size());

		// Notify on but inactive: neither an SMS alarm nor a reminder may be set.
		plan(3, daysAhead(1), NUMBERS, 8, 0, true, false);
		runNotificationService();
		assertEquals(0, alarms(SmsSenderBroadcast.class).size());
		assertEquals(0, alarms(NotificationSenderBroadcast.class).size());
	}

	@Test
	public void plannedMailOpensTheMailApp() throws Exception {
		plan(4, daysAhead(1), new String[] { "friend@example.com" }, 8, 0, false, true);
		runNotificationService();
		// Mail goes through the same SmsSenderBroadcast alarm as SMS.
		fire(alarms(SmsSenderBroadcast.class).get(0));
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:friend@example.com", mail.getDataString());
		assertEquals("Trip day", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The activity is started from a non-activity context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(0, SentSms.SENT.size());
	}

	/**
	 * Reminder 3 days before; none for a message without notification or whose reminder day passed.
	 */
	@Test
	public void reminderShowsTheHolidayNameDaysBefore() throws Exception {
		PreferenceUtil.putString(app, app.getString(R.string.etPreferencesActivity_reminderDaysKey),
				"3");
		Calendar when = daysAhead(5);
		// 5 days ahead with notify: reminder due 2 days from now.
		plan(3, when, NUMBERS, 8, 0, true, true);
		// 1 day ahead: its reminder day lay 2 days ago, so none is set.
		plan(3, daysAhead(1), NUMBERS, 8, 0, true, true);
		// No notify: no reminder, whatever the date.
		plan(3, daysAhead(6), NUMBERS, 8, 0, false, true);
		runNotificationService();
		List<ScheduledAlarm> reminders = alarms(NotificationSenderBroadcast.class);
		assertEquals(1, reminders.size());
		when.add(Calendar.DAY_OF_YEAR, -3);
		assertWithinMinute(when, reminders.get(0));

		fire(reminders.get(0));
		NotificationManager manager =
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification title is the message name "Trip", not the subject "Trip day".
		assertEquals("Trip", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/**
	 * A long SMS is forwarded whole, then cut to its first part, then not at all when off.
	 */
	@Test
	public void incomingSmsIsForwardedToEveryNumber() {
		HostStore.install("sms");
		PreferenceUtil.putBoolean(app, PreferenceKey.ACTION_FORWARDING_KEY, true);
		// as ForwardingActivity saves two numbers and no e-mail
		PreferenceUtil.putString(app, PreferenceKey.FORWARDING_NUMBERS_KEY, " ,100200300, 5551234 ,");
		// The observers must be running before receive inserts an SMS, or nothing notices it.
		Robolectric.buildService(StartObserversService.class,
				new Intent(app, StartObserversService.class)).create().startCommand(0, 1);

		// 40 words of 4 letters plus 39 spaces make 199 characters, more than one SMS holds.
		String body = String.join(" ", Collections.nCopies(40, "word"));
		long now = System.currentTimeMillis();
		receive(body, now);
		assertEquals(Arrays.asList("100200300: " + body, "5551234: " + body), SentSms.SENT);

		SentSms.SENT.clear();
		PreferenceUtil.putBoolean(app, PreferenceKey.FORWARDING_FIRST_PART_KEY, true);
		receive(body, now + 1);
		// The expected cut is the first 153 characters, the size of one part of a multipart 7-bit
		// text.
		String first = body.substring(0, 153);
		assertEquals(Arrays.asList("100200300: " + first, "5551234: " + first), SentSms.SENT);

		SentSms.SENT.clear();
		PreferenceUtil.putBoolean(app, PreferenceKey.ACTION_FORWARDING_KEY, false);
		// With forwarding off no send is made, even for a short text.
		receive("Hi", now + 2);
		assertEquals(0, SentSms.SENT.size());
	}

	@Test
	public void widgetPlannerSwitchActivatesThePlanner() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int widget = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		// The widget id is stored so that the app can find the widget to update.
		PreferenceUtil.putList(app, PreferenceKey.WIDGETS_IDS, Arrays.asList(widget));
		WidgetProvider.updateAppWidget(app, manager, widget);
		// Saved inactive, so the planner switch starts in its off state.
		int id = plan(3, daysAhead(1), NUMBERS, 8, 0, false, false);
		assertFalse(plannerImage(manager, widget).sameAs(decode(R.drawable.ic_widget_manager_on)));

		shadowOf(app).clearStartedServices();
		shadowOf(manager).getViewFor(widget).findViewById(R.id.imSwitchPlanner).performClick();
		// Idling delivers the click's broadcast to the provider.
		idle();
		assertTrue(PreferenceUtil.getBoolean(app, PreferenceKey.ACTION_PLANNER_KEY, false));
		// Switching the planner on also marks the saved message active.
		assertTrue(DBController.readMessageModel(app, id).isAction());
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(plannerImage(manager, widget).sameAs(decode(R.drawable.ic_widget_manager_on)));
	}

	/**
	 * Assumes the switch image holds a BitmapDrawable; any other drawable throws here.
	 */
	private Bitmap plannerImage(AppWidgetManager manager, int widget) {
		ImageView image = (ImageView) shadowOf(manager).getViewFor(widget)
				.findViewById(R.id.imSwitchPlanner);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private Bitmap decode(int resId) {
		return BitmapFactory.decodeResource(app.getResources(), resId);
	}

	/** Inserts an SMS into the host's store and runs the scan the observer requests. */
	private void receive(String body, long date) {
		HostStore.receiveSms(app, "5550000", body, date);
		idle();
		// Services are only recorded, not run, by Robolectric, so the scan service the observer
		// asked for is taken from the queue and started by hand.
		Intent scan = shadowOf(app).getNextStartedService();
		assertEquals(SmsHistoryScanService.class.getName(), scan.getComponent().getClassName());
		Robolectric.buildService(SmsHistoryScanService.class, scan).create().startCommand(0, 1);
		idle();
	}

	private int plan(int type, Calendar when, String[] to, int frequency, int recurrence,
			boolean notify, boolean active) {
		// Builds "MM.dd" with a month that Calendar counts from zero: 7 March gives "03.07".
		String date = String.format(Locale.US, "%02d.%02d", when.get(Calendar.MONTH) + 1,
				when.get(Calendar.DAY_OF_MONTH));
		// Name "Trip", text "See you" and subject "Trip day" are what the mail and notification
		// tests read back; the id returned is passed to readMessageModel.
		return DBController.saveMessage(app, -1, type, "Trip", date, when.get(Calendar.YEAR),
				when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), "See you", "Trip day", to,
				frequency, recurrence, notify, active);
	}

	/**
	 * Fixed at 10:30:00.000 so that expected times carry no seconds; negative days go into the
	 * past.
	 */
	private static Calendar daysAhead(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 30);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The service keeps the seconds of the moment it runs. */
	private static void assertWithinMinute(Calendar expected, ScheduledAlarm alarm) {
		// Expected 10:30:00.000 and an alarm at 10:30:41.500 give late 41500 ms, which passes.
		long late = alarm.triggerAtTime - expected.getTimeInMillis();
		assertTrue("off by " + late, late >= 0 && late < 60000);
	}

	private void runNotificationService() {
		// Each call builds a new service instance and runs one start command on it.
		Robolectric.buildService(NotificationService.class,
				new Intent(app, NotificationService.class)).create().startCommand(0, 1);
	}

	/**
	 * SMS and reminder alarms share the alarm manager, so they are told apart by the component of
	 * the saved intent.
	 */
	private List<ScheduledAlarm> alarms(Class<?> receiver) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(
				Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (receiver.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				found.add(alarm);
			}
		}
		return found;
	}

	private static void fire(ScheduledAlarm alarm) throws Exception {
		// Sending only queues the broadcast; idling the main looper makes the receiver run before
		// the caller checks results.
		alarm.operation.send();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
