/*
 * Robolectric tests drive the answerphone through its screens and services. They check that
 * settings made on AnswerphoneActivity survive a restart, and that a new SMS or call-log entry
 * makes the services send a reply, which SentSms.SENT records as "number: text". Robolectric does
 * not start services by itself, so run finds the matching start request and executes it. sms and
 * call insert a record, idle the main looper so the content observers fire, then run the scan
 * service those observers requested. assertHistoryShows reopens the settings screen to read the
 * number history that the services keep.
 */
package com.sydalor;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sydalor.activities.AnswerphoneActivity;
import com.sydalor.activities.CongratulationTypesActivity;
import com.sydalor.activities.MainPlannerActivity;
import com.sydalor.database.AndroidDataContract;
import com.sydalor.sevices.AnswerphoneService;
import com.sydalor.sevices.CallHistoryScanService;
import com.sydalor.sevices.SmsHistoryScanService;
import com.sydalor.sevices.StartObserversService;
import com.sydalor.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;



import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answerphone: its settings screen, and its replies to SMS and missed calls.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerphoneTest {

	/**
	 * The screen reads its history from these keys: numbers and millisecond times as ",
	 * "-separated lists in matching order.
	 */
	private static final String HISTORY = "answerphone_phone_numbers_history_key";
	private static final String HISTORY_TIME = "answerphone_phone_numbers_history_time_key";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * SmsManager.divideMessage asks the phone's SMS service for the subscription; Robolectric has
	 * none, so a minimal one answers (subscription 1, a binder for asBinder, which TelephonyManager
	 * links to, defaults for the rest).
	 */
	@Before
	public void provideSmsService() {
		SentSms.install();
	}

	@Test
	public void settingsAreKeptAndHistoryIsShownAndCleared() {
		long t1 = 1700000000000L, t2 = 1700003600000L;
		PreferenceUtil.putString(app, HISTORY, "5550101, 5550202");
		PreferenceUtil.putString(app, HISTORY_TIME, t1 + ", " + t2);
		ActivityController<AnswerphoneActivity> screen =
				Robolectric.buildActivity(AnswerphoneActivity.class).setup();
		AnswerphoneActivity a = screen.get();
		int[] texts = { R.id.etProposal1, R.id.etProposal2, R.id.etProposal3, R.id.etProposal4,
				R.id.etProposal5 };
		for (int i = 0; i < 5; i++) {
			((EditText) a.findViewById(texts[i])).setText("Reply " + i);
		}
		// Picks the third reply and call mode; these and the five texts must be saved by the time
		// the screen is destroyed, which the checks after the reopen rely on.
		a.findViewById(R.id.rbProposal3).performClick();
		a.findViewById(R.id.radioAnswerCall).performClick();
		screen.pause().stop().destroy();

		// The chosen reply is kept as text, not as an index; "Reply 2" is the third field's text
		// because the loop counts from 0.
		assertEquals("Reply 2", PreferenceUtil.getString(app, "answerphone_et_proposal_key"));
		a = Robolectric.buildActivity(AnswerphoneActivity.class).setup().get();
		for (int i = 0; i < 5; i++) {
			assertEquals("Reply " + i, ((EditText) a.findViewById(texts[i])).getText().toString());
		}
		int[] radios = { R.id.rbProposal1, R.id.rbProposal2, R.id.rbProposal3, R.id.rbProposal4,
				R.id.rbProposal5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(i == 2, ((RadioButton) a.findViewById(radios[i])).isChecked());
		}
		assertEquals(R.id.radioAnswerCall,
				((RadioGroup) a.findViewById(R.id.radioGroupWhatAnswer)).getCheckedRadioButtonId());

		TextView numbers = (TextView) a.findViewById(R.id.tvNumbers);
		SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy : HH.mm.ss");
		// Each entry is shown as its time, two tabs and its number, and entries are joined by
		// ",\n", so the last line has no trailing comma.
		assertEquals(f.format(new Date(t1)) + "\t\t5550101,\n" + f.format(new Date(t2)) + "\t\t5550202",
				numbers.getText().toString());
		a.findViewById(R.id.btnClearNumbersHistory).performClick();
		assertEquals("", numbers.getText().toString());
		assertEquals(View.GONE, numbers.getVisibility());
		// Concatenating both stored lists checks in one assert that clearing emptied both.
		assertEquals("", PreferenceUtil.getString(app, HISTORY) + PreferenceUtil.getString(app,
				HISTORY_TIME));
	}

	/**
	 * Default mode "Answer SMS" and default reply (the app name, reply 1 as the screen shows it).
	 * The main list's own SMS observer goes when the list closes; the observers service's stays.
	 */
	@Test
	public void hubBoxOnRepliesToNewSmsAndOffStopsReplying() {
		HostStore.install("sms");
		// Creating and destroying the main list once first proves that it unregisters its SMS
		// observer, so the later reply can only come from the observers service.
		Robolectric.buildActivity(CongratulationTypesActivity.class).setup().destroy();
		assertTrue(shadowOf(app.getContentResolver())
				.getContentObservers(AndroidDataContract.SMS_CONTENT_URI).isEmpty());
		ActivityController<CongratulationTypesActivity> list =
				Robolectric.buildActivity(CongratulationTypesActivity.class).setup();
		ActivityController<MainPlannerActivity> hub = switchOn();
		ServiceController<AnswerphoneService> service = run(AnswerphoneService.class);
		// The list closes after the answerphone is running, so only the observer that the
		// observers service registered sees the SMS below.
		list.destroy();
		long now = System.currentTimeMillis();
		sms("+15550101", now);
		String reply = "+15550101: " + app.getString(R.string.app_name);
		assertEquals(Arrays.asList(reply), SentSms.SENT);
		// It has the same timestamp as the first SMS, so the scan treats it as already seen, sends
		// nothing and adds nothing to the history.
		sms("+15550202", now); // not newer than the last one seen
		assertEquals(Arrays.asList(reply), SentSms.SENT);
		assertHistoryShows("+15550101");

		hub.get().findViewById(R.id.cbAnswerphone).performClick();
		// Unticking the box requests a stop of AnswerphoneService; destroying the controller
		// performs that stop, after which a newer SMS gets no reply.
		assertEquals(AnswerphoneService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		sms("+15550303", now + 1000);
		assertEquals(Arrays.asList(reply), SentSms.SENT);
	}

	@Test
	public void inCallModeMissedCallGetsTheReplyAnsweredCallNone() {
		PreferenceUtil.putInt(app, "answerphone_radio_what_answer_key", R.id.radioAnswerCall);
		PreferenceUtil.putString(app, "answerphone_et_proposal_key", "Call you later");
		HostStore.install("call_log");
		switchOn();
		run(AnswerphoneService.class);
		long now = System.currentTimeMillis();
		// In the call log, type 3 is a missed call and type 1 an incoming one, per the
		// CallLog.Calls constants. Only the missed call gets a reply, carrying the stored proposal
		// text.
		call("+15550101", now, 3);
		call("+15550202", now + 1000, 1);
		assertEquals(Arrays.asList("+15550101: Call you later"), SentSms.SENT);
		assertHistoryShows("+15550101");
	}

	/**
	 * The hub (which requests the observers service, run here) with its answerphone box ticked.
	 */
	private ActivityController<MainPlannerActivity> switchOn() {
		ActivityController<MainPlannerActivity> hub =
				Robolectric.buildActivity(MainPlannerActivity.class).setup();
		// The hub requests StartObserversService on setup, and running it registers the observers
		// before the box is ticked; ticking then requests AnswerphoneService, which callers run.
		run(StartObserversService.class);
		hub.get().findViewById(R.id.cbAnswerphone).performClick();
		return hub;
	}

	/**
	 * Runs the next requested start of that service as the system would, then idles.
	 */
	private <T extends Service> ServiceController<T> run(Class<T> service) {
		Intent intent;
		// Consumes start requests for other classes until this service's request appears; a null
		// means the service was never requested and fails the test.
		do {
			intent = shadowOf(app).getNextStartedService();
			assertNotNull(service.getSimpleName() + " not requested", intent);
		} while (!intent.getComponent().getClassName().equals(service.getName()));
		ServiceController<T> controller =
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// Idling runs whatever the service posted to the main looper, so its effects are visible
		// when run returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * An incoming SMS arrives in the host's store; the scan its observer requests is run.
	 */
	private void sms(String from, long date) {
		HostStore.receiveSms(app, from, "Hello", date);
		// The idle lets the content observer react to the insert and request the scan that run
		// then executes.
		shadowOf(Looper.getMainLooper()).idle();
		run(SmsHistoryScanService.class);
	}

	private void call(String from, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("number", from);
		v.put("date", date);
		v.put("duration", type == 3 ? 0 : 30);
		v.put("type", type);
		app.getContentResolver().insert(Uri.parse("content://call_log/calls"), v);
		shadowOf(Looper.getMainLooper()).idle();
		run(CallHistoryScanService.class);
	}

	private void assertHistoryShows(String number) {
		AnswerphoneActivity a = Robolectric.buildActivity(AnswerphoneActivity.class).setup().get();
		String shown = ((TextView) a.findViewById(R.id.tvNumbers)).getText().toString();
		assertTrue(shown, shown.endsWith("\t\t" + number));
		// Entries are joined by ",\n", so the absence of any comma means exactly one number is in
		// the history.
		assertFalse(shown, shown.contains(","));
	}
}
