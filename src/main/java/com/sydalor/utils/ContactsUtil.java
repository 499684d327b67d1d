package com.sydalor.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;

/**
 * Finds the display name of a contact from its phone number or e-mail address.
 */
public class ContactsUtil {

	private ContactsUtil() {
	}

	/**
	 * Contacts keep numbers as typed ("+1 555-0101"), so each is compared as a phone number.
	 * 
	 * @param column the data column that holds the number, such as Phone.NUMBER
	 * @return the display name, or the number itself when no contact has it
	 */
	public static String getContactDistplayName(Context context, String number, String column) {
		String name = number;
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME, column }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (PhoneNumberUtils.compare(number, cursor.getString(1))) {
					name = cursor.getString(0);
					break;
				}
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * @param column the data column that holds the address, such as Email.DATA
	 * @return the display name, or the address itself when no contact has it
	 */
	public static String getEmailDistplayName(Context context, String email, String column) {
		String name = email;
		Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI,
				new String[] { Contacts.DISPLAY_NAME }, column + "=?", new String[] { email }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}
}
