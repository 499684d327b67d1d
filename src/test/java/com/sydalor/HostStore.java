package com.sydalor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the host's own stores (SMS, call log, contacts): one table per last path
 * segment of the URI (the authority when there is none), made on the first insert from its
 * values. An insert notifies the URI's observers, as the real stores do.
 */
public class HostStore extends ContentProvider {

	private SQLiteDatabase db;

	public static void install(String... authorities) {
		for (String authority : authorities) {
			Robolectric.setupContentProvider(HostStore.class, authority);
		}
	}

	/**
	 * An incoming SMS arrives in the host's SMS store (installed for "sms"); its observers are
	 * notified.
	 */
	public static void receiveSms(Context context, String from, String body, long date) {
		ContentValues row = new ContentValues();
		row.put("address", from);
		row.put("date", date);
		row.put("type", 1);
		row.put("body", body);
		row.put("thread_id", 1);
		context.getContentResolver().insert(Uri.parse("content://sms"), row);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		return true;
	}

	private static String table(Uri uri) {
		return uri.getLastPathSegment() == null ? uri.getAuthority() : uri.getLastPathSegment();
	}

	private boolean exists(String table) {
		return DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM sqlite_master WHERE name = ?", new String[] { table }) > 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (!exists(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + table
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (String column : values.keySet()) {
				sql.append(", ").append(column);
			}
			db.execSQL(sql.append(")").toString());
		}
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	/**
	 * A store that was never filled answers null, as when no provider answers.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		return exists(table) ? db.query(table, projection, selection, selectionArgs, null, null,
				sortOrder) : null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
