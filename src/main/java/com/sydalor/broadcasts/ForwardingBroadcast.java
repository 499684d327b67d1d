package com.sydalor.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.sydalor.R;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.values.PreferenceKey;

/**
 * Forwards an incoming SMS (broadcast by SmsHistoryScanService with extras "number" and "body") to
 * the active numbers and e-mail addresses chosen in ForwardingActivity, when forwarding is on.
 */
public class ForwardingBroadcast extends BroadcastReceiver {

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PreferenceUtil.getBoolean(context, PreferenceKey.ACTION_FORWARDING_KEY, false)) {
			return;
		}

		String number = intent.getStringExtra("number");
		String text = intent.getStringExtra("body");
		if (PreferenceUtil.getBoolean(context, PreferenceKey.FORWARDING_FIRST_PART_KEY, false)) {
			text = SmsManager.getDefault().divideMessage(text).get(0);
		}
		String title = context.getString(R.string.forwarding_title, number);

		// saved as e.g. " ,123, 456 ,a@b.com"
		String[] entries =
				PreferenceUtil.getString(context, PreferenceKey.FORWARDING_NUMBERS_KEY).split(",");
		for (String entry : entries) {
			entry = entry.trim();
			if (entry.length() > 0) {
				SmsSenderBroadcast.sendSms(context, entry, text, title);
			}
		}
	}
}
