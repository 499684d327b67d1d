/*
 * Runs the automatic answer feature: while the answerphone preference is on, it replies with a
 * configured text to incoming SMS, to missed calls, or to both, as chosen by a stored radio button
 * id. Incoming SMS arrive as the custom inbox broadcast that SmsHistoryScanService sends and are
 * handled by the inner SmsReceiver. Missed calls are answered by CallHistoryScanService, which
 * CallObserver starts on call log changes. onCreate builds both listeners, each onStart re-reads
 * the settings and registers or unregisters them, and onDestroy releases whatever is still
 * registered.
 */
package com.sydalor.sevices;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.sydalor.R;
import com.sydalor.broadcasts.SmsSenderBroadcast;
import com.sydalor.monitors.CallObserver;
import com.sydalor.utils.PreferenceUtil;

public class AnswerphoneService extends Service {

	private static final String TAG = AnswerphoneService.class.getSimpleName();

	private SmsReceiver smsReceiver;
	private CallObserver callObserver;

	// --------------------------------------------------
	// Lifecycle
	// --------------------------------------------------

	@Override
	public void onCreate() {
		super.onCreate();

		smsReceiver = new SmsReceiver();
		// The Handler is created on the thread running onCreate, so CallObserver's onChange is
		// delivered there.
		callObserver = new CallObserver(getBaseContext(),new Handler());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering before the references are cleared keeps no listener attached after
		// destruction; each call does nothing if its listener was never registered.
		callObserver.unRegisterMonitor();
		smsReceiver.unregister();

		callObserver = null;
		smsReceiver = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		boolean isOn =
			PreferenceUtil.getBoolean(
				getApplicationContext()
				, "action_answerphone_key"
				, false);

		// Stopping when the feature is off lets onDestroy unregister whatever an earlier start
		// registered.
		if (!isOn) {
			stopSelf();
		}
		else {
			// process settings
			int radioBtnId =
				PreferenceUtil.getInt(
					getApplicationContext()
					, "answerphone_radio_what_answer_key"
					, R.id.radioAnswerSMS);

			// Each choice registers the listener it needs and unregisters the other, so switching
			// from SMS only to calls only leaves just the call observer active; an unknown id
			// leaves the current registrations unchanged.
			switch (radioBtnId ) {
				case R.id.radioAnswerSMS:
					smsReceiver.register();
					callObserver.unRegisterMonitor();
					break;
				case R.id.radioAnswerSMSAndCall:
					smsReceiver.register();
					callObserver.registerMonitor();
					break;
				case R.id.radioAnswerCall:
					callObserver.registerMonitor();
					smsReceiver.unregister();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// --------------------------------------------------
	// inner classes
	// --------------------------------------------------

	private class SmsReceiver extends BroadcastReceiver {

		private boolean registered = false;

		public void register() {
			if (!registered) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.sydalor.new.inbox.message.action");
				// smsReceiver is the outer field that refers to this same receiver instance.
				AnswerphoneService.this.registerReceiver(smsReceiver, intentFilter);
				registered = true;
			}
		}

		public void unregister() {
			if (registered) {
				AnswerphoneService.this.unregisterReceiver(smsReceiver);
				registered = false;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.sydalor.new.inbox.message.action".equals(intent.getAction())) {

				String number = intent.getStringExtra("number");

				// The reply text is the answerphone proposal preference, falling back to the app
				// name string.
				SmsSenderBroadcast.sendSms(
					context
					, number
					, PreferenceUtil.getString(
						context
						, "answerphone_et_proposal_key"
						, context.getString(R.string.app_name)
					)
					, ""
				);

                String list = PreferenceUtil.getString(
                        context,
                        "answerphone_phone_numbers_history_key",
                        "");

                // Numbers and their times are kept as two parallel comma separated strings, so the
                // n-th number matches the n-th time; after replies to A then B they read "A, B"
                // and "t1, t2".
                if ("".equals(list)) {
                	// setup
                    PreferenceUtil.putString(
                            context,
                            "answerphone_phone_numbers_history_key",
                            number);
                    PreferenceUtil.putString(
                            context,
                            "answerphone_phone_numbers_history_time_key",
                            String.valueOf(System.currentTimeMillis()));
                } else {
                	// append
                    PreferenceUtil.putString(
                            context,
                            "answerphone_phone_numbers_history_key",
                            list + ", " + number);
                    PreferenceUtil
                            .putString(
                                    context,
                                    "answerphone_phone_numbers_history_time_key",
                                    PreferenceUtil.getString(context,
                                            "answerphone_phone_numbers_history_time_key")
                                        + ", " + String.valueOf(System
                                                .currentTimeMillis()));
                }

			}
		}
	}
}
