package com.sydalor.database;

import android.net.Uri;

/**
 * Addresses served by {@link DatabaseProvider}.
 */
public class DatabaseContract {

	/**
	 * Authority of the provider, as registered in the manifest.
	 */
	public static final String AUTHORITY = "com.sydalor.provider";

	private DatabaseContract() {
	}

	/**
	 * Messenger rows joined with their congratulations row.
	 */
	public static class Messenger {

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/messenger");

		private Messenger() {
		}
	}
}
