package com.sydalor.models;

import android.database.Cursor;

/**
 * One planned message: a messenger row with the date and name of its congratulations row.
 */
public class MessageModel {

	private final int mHolidayId;
	private final String mHolidayName;
	private final String mMessageText;
	private final String mMessageTitle;
	private final int mHours;
	private final int mMinutes;
	private final int mDayOfMonth;
	private final int mMonthOfYear;
	private final int mMessageYear;
	private final boolean mAction;
	private final boolean mNotification;
	private final int mCyclicRecurrence;
	private final int mWasCyclics;
	private final int mNotificationFrequency;

	/**
	 * Reads the current row of the cursor by column name. The row has the messenger columns plus
	 * date ("MM.DD") and name.
	 */
	public MessageModel(Cursor c) {
		mHolidayId = c.getInt(c.getColumnIndexOrThrow("_id"));
		mHolidayName = c.getString(c.getColumnIndexOrThrow("name"));
		mMessageText = c.getString(c.getColumnIndexOrThrow("message_text"));
		mMessageTitle = c.getString(c.getColumnIndexOrThrow("message_title"));
		mHours = c.getInt(c.getColumnIndexOrThrow("hours"));
		mMinutes = c.getInt(c.getColumnIndexOrThrow("minutes"));
		String date = c.getString(c.getColumnIndexOrThrow("date"));
		mMonthOfYear = Integer.parseInt(date.substring(0, 2));
		mDayOfMonth = Integer.parseInt(date.substring(3, 5));
		mMessageYear = c.getInt(c.getColumnIndexOrThrow("message_year"));
		mAction = c.getInt(c.getColumnIndexOrThrow("action")) == 1;
		mNotification = c.getInt(c.getColumnIndexOrThrow("notification")) == 1;
		mCyclicRecurrence = c.getInt(c.getColumnIndexOrThrow("cyclic_recurrence"));
		mWasCyclics = c.getInt(c.getColumnIndexOrThrow("was_cyclics"));
		mNotificationFrequency = c.getInt(c.getColumnIndexOrThrow("notification_frequency"));
	}

	/**
	 * @return _id of the message, the same as of its congratulations row
	 */
	public int getHolidayId() {
		return mHolidayId;
	}

	public String getHolidayName() {
		return mHolidayName;
	}

	public String getMessageText() {
		return mMessageText;
	}

	public String getMessageTitle() {
		return mMessageTitle;
	}

	public int getHours() {
		return mHours;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * @return month 1-12
	 */
	public int getMonthOfYear() {
		return mMonthOfYear;
	}

	public int getMessageYear() {
		return mMessageYear;
	}

	public boolean isAction() {
		return mAction;
	}

	public boolean isNotification() {
		return mNotification;
	}

	/**
	 * @return index into NotificationService.CYCLIC_RECURRENCE
	 */
	public int getCyclicRecurrence() {
		return mCyclicRecurrence;
	}

	/**
	 * @return number of sends done
	 */
	public int getWasCyclics() {
		return mWasCyclics;
	}

	/**
	 * @return index into NotificationService.frequency, or its length for "once"
	 */
	public int getNotificationFequency() {
		return mNotificationFrequency;
	}
}
