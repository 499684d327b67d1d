package com.sydalor.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Finds the display name of a contact from its phone number or e-mail address.
 */
public class ContactsUtil {

	private ContactsUtil() {
	}

	/**
	 * @param column the data column that holds the number, such as Phone.NUMBER
	 * @return the display name, or the number itself when no contact has it
	 */
	public static String getContactDistplayName(Context context, String number, String column) {
		return getDisplayName(context, Phone.CONTENT_URI, number, column);
	}

	/**
	 * @param column the data column that holds the address, such as Email.DATA
	 * @return the display name, or the address itself when no contact has it
	 */
	public static String getEmailDistplayName(Context context, String email, String column) {
		return getDisplayName(context, Email.CONTENT_URI, email, column);
	}

	private static String getDisplayName(Context context, Uri uri, String value, String column) {
		String name = value;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { Contacts.DISPLAY_NAME }, column + "=?", new String[] { value }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
