package com.sydalor.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sydalor.R;
import com.sydalor.database.DatabaseContract;
import com.sydalor.database.DatabaseOpenHelper;
import com.sydalor.models.MessageModel;
import com.sydalor.sevices.NotificationService;

import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes holidays, messages and their recipients. Every method taking a Context opens
 * its own {@link DatabaseOpenHelper} and closes it before returning.
 */
public class DBController {

	/**
	 * Columns of the planner queries: one row per recipient of a message.
	 */
	private static final String SELECT_ENTRIES = "SELECT contacts._id AS _id,"
			+ " contacts.message_id AS message_id, contacts.contact AS contact,"
			+ " messenger.message_text AS message_text, messenger.message_title AS message_title,"
			+ " messenger.message_time AS message_time,"
			+ " messenger.cyclic_recurrence AS cyclic_recurrence,"
			+ " messenger.was_cyclics AS was_cyclics, congratulations.name AS name"
			+ " FROM contacts"
			+ " INNER JOIN messenger ON messenger._id = contacts.message_id"
			+ " INNER JOIN congratulations ON congratulations._id = messenger._id"
			+ " WHERE congratulations.congratulation_type_id = ? AND messenger.message_time ";

	private DBController() {
	}

	/**
	 * Inserts an inactive holiday with its messenger row (sent once at 09:00, no text).
	 * 
	 * @param date
	 *            "MM.DD"
	 * @param messageYear
	 *            year of the message, or -1 for the year of the date's next occurrence
	 * @return _id of the new holiday
	 */
	public static int insertHolidayToDB(Context ctx, String name, String description,
			String date, int typeId, int messageYear) {
		if (messageYear == -1) {
			Calendar now = Calendar.getInstance();
			String today = String.format(Locale.US, "%02d.%02d", now.get(Calendar.MONTH) + 1,
					now.get(Calendar.DAY_OF_MONTH));
			messageYear = now.get(Calendar.YEAR);
			if (date.compareTo(today) < 0) {
				messageYear++;
			}
		}
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		int id = insertHoliday(helper.getWritableDatabase(), name, description, date, typeId,
				ctx.getString(R.string.language), messageYear);
		helper.close();
		return id;
	}

	/**
	 * Inserts an inactive holiday and its messenger row (sent once at 09:00 of that year, no
	 * text); DatabaseOpenHelper fills the catalogue with it too.
	 * 
	 * @return _id of the new holiday
	 */
	public static int insertHoliday(SQLiteDatabase db, String name, String description,
			String date, int typeId, String language, int year) {
		return insertMessage(db, holidayValues(name, date, false), description, typeId, language,
				messageValues("", name, year, date, 9, 0, 8, 0, false, false));
	}

	/**
	 * Deletes the congratulations row of that id.
	 * 
	 * @param typeId
	 *            type the row must have, or -1 for any type
	 */
	public static void deleteHolidayToDB(Context ctx, int id, int typeId) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		if (typeId == -1) {
			db.delete("congratulations", "_id = ?", new String[] { String.valueOf(id) });
		} else {
			db.delete("congratulations", "_id = ? AND congratulation_type_id = ?",
					new String[] { String.valueOf(id), String.valueOf(typeId) });
		}
		helper.close();
	}

	/**
	 * @return recipients (phone numbers or e-mail addresses) of the message in insertion order
	 */
	public static String[] readContacts(Context ctx, int messageId) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		Cursor c = helper.getReadableDatabase().query("contacts", new String[] { "contact" },
				"message_id = ?", new String[] { String.valueOf(messageId) }, null, null, "_id");
		String[] contacts = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			contacts[i] = c.getString(0);
		}
		c.close();
		helper.close();
		return contacts;
	}

	/**
	 * @return the message of that id, or null when there is none
	 */
	public static MessageModel readMessageModel(Context ctx, int id) {
		Cursor c = ctx.getContentResolver().query(DatabaseContract.Messenger.CONTENT_URI, null,
				"_id = ?", new String[] { String.valueOf(id) }, null);
		MessageModel message = null;
		if (c.moveToFirst()) {
			message = new MessageModel(c);
		}
		c.close();
		return message;
	}

	/**
	 * Deletes the messenger row of that id and the contacts rows of the message.
	 */
	public static void deleteMessage(Context ctx, int id) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = new String[] { String.valueOf(id) };
		db.delete("messenger", "_id = ?", args);
		db.delete("contacts", "message_id = ?", args);
		helper.close();
	}

	/**
	 * @return number of SMS planner messages (type 3)
	 */
	public static int readMessageCount(Context ctx) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		int count = (int) DatabaseUtils.longForQuery(helper.getReadableDatabase(),
				"SELECT COUNT(*) FROM messenger INNER JOIN congratulations"
						+ " ON congratulations._id = messenger._id"
						+ " WHERE congratulations.congratulation_type_id = ?",
				new String[] { "3" });
		helper.close();
		return count;
	}

	/**
	 * Switches every holiday and message of that type on or off, then restarts the
	 * NotificationService so that the alarms follow.
	 */
	public static void setGroupAction(Context ctx, boolean on, int typeId) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("action", on ? 1 : 0);
		String[] args = new String[] { String.valueOf(typeId) };
		db.update("congratulations", values, "congratulation_type_id = ?", args);
		db.update("messenger", values,
				"_id IN (SELECT _id FROM congratulations WHERE congratulation_type_id = ?)", args);
		helper.close();
		ctx.startService(new Intent(ctx, NotificationService.class));
	}

	/**
	 * Recipients of SMS planner messages due at or after the given minute. month is 1-12.
	 */
	public static Cursor selectEntriesForSmsFuture(SQLiteDatabase db, int year, int month,
			int day, int hour, int minutes) {
		return selectEntries(db, 3, ">=", year, month, day, hour, minutes);
	}

	/**
	 * Recipients of SMS planner messages due before the given minute. month is 1-12.
	 */
	public static Cursor selectEntriesForSmsLast(SQLiteDatabase db, int year, int month,
			int day, int hour, int minutes) {
		return selectEntries(db, 3, "<", year, month, day, hour, minutes);
	}

	/**
	 * Recipients of mail planner messages due at or after the given minute. month is 1-12.
	 */
	public static Cursor selectEntriesForEmeilFuture(SQLiteDatabase db, int year, int month,
			int day, int hour, int minutes) {
		return selectEntries(db, 4, ">=", year, month, day, hour, minutes);
	}

	/**
	 * Recipients of mail planner messages due before the given minute. month is 1-12.
	 */
	public static Cursor selectEntriesForEmeilLast(SQLiteDatabase db, int year, int month,
			int day, int hour, int minutes) {
		return selectEntries(db, 4, "<", year, month, day, hour, minutes);
	}

	/**
	 * Deletes the contacts row of that id.
	 */
	public static void deleteContact(Context ctx, int id) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		helper.getWritableDatabase().delete("contacts", "_id = ?",
				new String[] { String.valueOf(id) });
		helper.close();
		ctx.startService(new Intent(ctx, NotificationService.class));
	}

	/**
	 * Inserts (id -1) or updates a holiday with its message, and replaces the recipients of the
	 * message. An update keeps the type and was_cyclics.
	 * 
	 * @param date
	 *            "MM.DD"
	 * @return _id of the holiday
	 */
	public static int saveMessage(Context ctx, int id, int typeId, String name, String date,
			int year, int hours, int minutes, String text, String title, String[] contacts,
			int frequency, int cyclicRecurrence, boolean notification, boolean action) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues holiday = holidayValues(name, date, action);
		ContentValues message = messageValues(text, title, year, date, hours, minutes, frequency,
				cyclicRecurrence, notification, action);

		if (id == -1) {
			id = insertMessage(db, holiday, "", typeId, ctx.getString(R.string.language), message);
		} else {
			String[] args = new String[] { String.valueOf(id) };
			db.update("congratulations", holiday, "_id = ?", args);
			db.update("messenger", message, "_id = ?", args);
		}

		db.delete("contacts", "message_id = ?", new String[] { String.valueOf(id) });
		for (String contact : contacts) {
			ContentValues values = new ContentValues();
			values.put("message_id", id);
			values.put("contact", contact);
			db.insert("contacts", null, values);
		}

		helper.close();
		return id;
	}

	/**
	 * Counts one more send of the message.
	 */
	public static void increaseWasCyclics(Context ctx, int id) {
		DatabaseOpenHelper helper = new DatabaseOpenHelper(ctx);
		helper.getWritableDatabase().execSQL(
				"UPDATE messenger SET was_cyclics = was_cyclics + 1 WHERE _id = ?",
				new Object[] { id });
		helper.close();
	}

	/**
	 * Recipients of the messages of that type whose message_time compares to the given minute
	 * with the operator, ordered by message_time.
	 */
	private static Cursor selectEntries(SQLiteDatabase db, int typeId, String operator,
			int year, int month, int day, int hour, int minutes) {
		String time = String.format(Locale.US, "%04d.%02d.%02d %02d:%02d", year, month, day,
				hour, minutes);
		return db.rawQuery(SELECT_ENTRIES + operator
				+ " ? ORDER BY messenger.message_time, contacts._id",
				new String[] { String.valueOf(typeId), time });
	}

	/**
	 * Inserts the congratulations row with the fields only a new row gets, then its messenger row
	 * under the same _id with no sends yet.
	 * 
	 * @return _id of the new row
	 */
	private static int insertMessage(SQLiteDatabase db, ContentValues holiday, String description,
			int typeId, String language, ContentValues message) {
		holiday.put("description", description);
		holiday.put("congratulation_type_id", typeId);
		holiday.put("language", language);
		int id = (int) db.insert("congratulations", null, holiday);
		message.put("_id", id);
		message.put("was_cyclics", 0);
		db.insert("messenger", null, message);
		return id;
	}

	private static ContentValues holidayValues(String name, String date, boolean action) {
		ContentValues holiday = new ContentValues();
		holiday.put("name", name);
		holiday.put("date", date);
		holiday.put("column_for_search", name.toLowerCase());
		holiday.put("action", action ? 1 : 0);
		return holiday;
	}

	private static ContentValues messageValues(String text, String title, int year, String date,
			int hours, int minutes, int frequency, int cyclicRecurrence, boolean notification,
			boolean action) {
		ContentValues message = new ContentValues();
		message.put("message_text", text);
		message.put("message_title", title);
		message.put("message_year", year);
		message.put("message_time", messageTime(year, date, hours, minutes));
		message.put("hours", hours);
		message.put("minutes", minutes);
		message.put("notification", notification ? 1 : 0);
		message.put("notification_frequency", frequency);
		message.put("cyclic_recurrence", cyclicRecurrence);
		message.put("action", action ? 1 : 0);
		return message;
	}

	/**
	 * @return "yyyy.MM.dd HH:mm" of the date "MM.DD" in that year
	 */
	private static String messageTime(int year, String date, int hours, int minutes) {
		return String.format(Locale.US, "%04d.%s %02d:%02d", year, date, hours, minutes);
	}
}
