package com.sydalor.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.sydalor.controllers.DBController;
import com.sydalor.sevices.NotificationService;
import com.sydalor.utils.StringUtil;
import com.sydalor.values.ExtraKey;

import java.util.ArrayList;

/**
 * Sends a planned message when its alarm (set by NotificationService) goes off, and offers
 * sendSms to the other parts that send messages.
 */
public class SmsSenderBroadcast extends BroadcastReceiver {

	/**
	 * String[] of recipients (phone numbers or e-mail addresses).
	 */
	public static final String EXTRA_LIST_OF_SMS_NUMBERS = "sms_numbers";

	public static final String EXTRA_SMS_TEXT = "sms_text";

	/**
	 * Subject, used only for e-mail recipients.
	 */
	public static final String EXTRA_SMS_TITLE = "sms_title";

	/**
	 * Sends the text to one recipient: an e-mail address is handed to the device's mail app, anything
	 * else is sent as an SMS (in several parts when it is too long for one).
	 */
	@SuppressWarnings("deprecation")
	public static void sendSms(Context context, String to, String text, String title) {
		if (StringUtil.isEmail(to)) {
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
			mail.putExtra(Intent.EXTRA_SUBJECT, title);
			mail.putExtra(Intent.EXTRA_TEXT, text);
			mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mail);
		} else {
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts = smsManager.divideMessage(text);
			if (parts.size() == 1) {
				smsManager.sendTextMessage(to, null, text, null, null);
			} else {
				smsManager.sendMultipartTextMessage(to, null, parts, null, null);
			}
		}
	}

	/**
	 * Sends the message to all its recipients, counts the send and lets NotificationService
	 * reschedule (a message that reached its count is no longer scheduled).
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String[] recipients = intent.getStringArrayExtra(EXTRA_LIST_OF_SMS_NUMBERS);
		String text = intent.getStringExtra(EXTRA_SMS_TEXT);
		String title = intent.getStringExtra(EXTRA_SMS_TITLE);

		for (String to : recipients) {
			sendSms(context, to, text, title);
		}

		DBController.increaseWasCyclics(context, intent.getIntExtra(ExtraKey.HOLIDAY_ID, -1));
		context.startService(new Intent(context, NotificationService.class));
	}
}
