package com.sydalor;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every SMS sent ("number: text"); Robolectric's own shadow keeps only the last one.
 */
@Implements(SmsManager.class)
public class SentSms extends ShadowSmsManager {

	public static final List<String> SENT = new ArrayList<String>();

	@Implementation
	@Override
	protected void sendTextMessage(String destination, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		SENT.add(destination + ": " + text);
	}

	@Implementation
	@Override
	protected void sendMultipartTextMessage(String destination, String scAddress,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		SENT.add(destination + ": " + TextUtils.join("", parts));
	}

	@Resetter
	public static void reset() {
		SENT.clear();
	}
}
