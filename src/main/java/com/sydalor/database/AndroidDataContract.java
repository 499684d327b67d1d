package com.sydalor.database;

import android.net.Uri;

/**
 * Addresses of the system content providers the app reads.
 */
public class AndroidDataContract {

	/**
	 * The system SMS store.
	 */
	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");

	private AndroidDataContract() {
	}
}
