/*
 * Opens the app's single SQLite file and, the first time it is opened, creates three tables and
 * fills them with the built-in holidays through DBController.insertHoliday. Each catalogue entry
 * becomes a congratulations row of type 0 plus a messenger row with the same _id, so those two
 * tables pair one to one by key. Contacts rows point at that key through message_id. The
 * constructor keeps its Context because onCreate runs later, when a database is first requested,
 * and needs it for the language string.
 */
package com.sydalor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sydalor.R;
import com.sydalor.controllers.DBController;

import java.util.Calendar;

/**
 * Creates the database "sydalor.db" with the tables congratulations, messenger and contacts, and
 * fills it with the catalogue of holidays (type 0). The catalogue is a small sample of fixed-date
 * holidays written for this build.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "sydalor.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
	 * onUpgrade run on existing installs instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Catalogue holidays: name, date "MM.DD", description.
	 */
	private static final String[][] CATALOGUE = {
			{ "New Year's Day", "01.01",
					"The first day of the year, greeted with fireworks and good wishes." },
			{ "Epiphany", "01.06",
					"Christian feast of the visit of the Magi to the infant Jesus." },
			{ "Burns Night", "01.25",
					"Scottish supper with haggis and verse in honour of the poet Robert Burns." },
			{ "Groundhog Day", "02.02",
					"North American folk day when a groundhog forecasts the end of winter." },
			{ "Valentine's Day", "02.14",
					"Day of love when sweethearts exchange cards, flowers and gifts." },
			{ "St David's Day", "03.01",
					"Feast of St David, the patron saint of Wales." },
			{ "International Women's Day", "03.08",
					"Worldwide day celebrating women and their achievements." },
			{ "St Patrick's Day", "03.17",
					"Feast of the patron saint of Ireland, kept with parades and green." },
			{ "April Fools' Day", "04.01",
					"Day of practical jokes and harmless hoaxes." },
			{ "Earth Day", "04.22",
					"Worldwide day of support for protecting the environment." },
			{ "St George's Day", "04.23",
					"Feast of St George, the patron saint of England." },
			{ "May Day", "05.01",
					"Spring festival and International Workers' Day." },
			{ "Europe Day", "05.09",
					"Celebration of peace and unity in Europe." },
			{ "Flag Day", "06.14",
					"US day marking the adoption of the Stars and Stripes in 1777." },
			{ "Midsummer Day", "06.24",
					"Feast of St John the Baptist and traditional midsummer festival." },
			{ "Canada Day", "07.01",
					"National day of Canada, marking Confederation in 1867." },
			{ "Independence Day", "07.04",
					"US national day marking the Declaration of Independence of 1776." },
			{ "Bastille Day", "07.14",
					"French national day recalling the storming of the Bastille in 1789." },
			{ "International Youth Day", "08.12",
					"United Nations day celebrating young people." },
			{ "Assumption Day", "08.15",
					"Christian feast of the Assumption of the Virgin Mary." },
			{ "International Literacy Day", "09.08",
					"United Nations day promoting reading and learning for all." },
			{ "International Day of Peace", "09.21",
					"United Nations day devoted to the ideals of peace." },
			{ "Michaelmas", "09.29",
					"Feast of St Michael and All Angels." },
			{ "World Teachers' Day", "10.05",
					"Day to thank and honour teachers." },
			{ "United Nations Day", "10.24",
					"Anniversary of the United Nations Charter coming into force in 1945." },
			{ "Halloween", "10.31",
					"Eve of All Saints' Day, with costumes, pumpkins and trick-or-treating." },
			{ "Guy Fawkes Night", "11.05",
					"British bonfire night recalling the Gunpowder Plot of 1605." },
			{ "Armistice Day", "11.11",
					"Remembrance of the end of the First World War in 1918." },
			{ "St Andrew's Day", "11.30",
					"Feast of St Andrew, the patron saint of Scotland." },
			{ "Christmas Day", "12.25",
					"Christian celebration of the birth of Jesus." },
			{ "Boxing Day", "12.26",
					"Day after Christmas, traditionally for giving gifts to those in service." },
			{ "New Year's Eve", "12.31",
					"Last day of the year, seen out with parties at midnight." } };

	private final Context mContext;

	public DatabaseOpenHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = ctx;
	}

	/**
	 * Creates the tables and inserts the catalogue.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the file has no schema yet, and runs it inside
		// a transaction, so a failing statement or catalogue insert leaves no half-built database.
		db.execSQL("CREATE TABLE congratulations ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, date TEXT,"
				+ " description TEXT, congratulation_type_id INTEGER, language TEXT,"
				+ " column_for_search TEXT, action INTEGER)");
		// messenger._id has no AUTOINCREMENT because DBController.insertMessage sets it to the _id
		// just returned for the congratulations row. message_time is zero-padded "yyyy.MM.dd
		// HH:mm" text, so the >= and < string comparisons in DBController follow time order; 09:00
		// sorts before 10:00 only because hours are padded to two digits.
		db.execSQL("CREATE TABLE messenger ("
				+ "_id INTEGER PRIMARY KEY, message_text TEXT, message_title TEXT,"
				+ " message_year INTEGER, message_time TEXT, hours INTEGER, minutes INTEGER,"
				+ " notification INTEGER, notification_frequency INTEGER,"
				+ " cyclic_recurrence INTEGER, was_cyclics INTEGER, action INTEGER)");
		// One row per recipient; readContacts sorts on the autoincrement _id, which gives
		// insertion order.
		db.execSQL("CREATE TABLE contacts ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, message_id INTEGER, contact TEXT)");

		// Read once and stored on every catalogue row.
		String language = mContext.getString(R.string.language);
		// Every catalogue message gets the year the database is created, even for dates already
		// past in that year, because insertHoliday takes the year as given; only insertHolidayToDB
		// with -1 picks the next occurrence.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (String[] holiday : CATALOGUE) {
			// insertHoliday takes the description before the date, so the entry's fields are
			// passed out of order: holiday[2] is the description and holiday[1] the "MM.DD" date.
			DBController.insertHoliday(db, holiday[0], holiday[2], holiday[1], 0, language, year);
		}
	}

	/**
	 * Only version 1 exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
