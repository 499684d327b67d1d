package com.sydalor.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider of {@link DatabaseContract.Messenger#CONTENT_URI}: every messenger row
 * joined with its congratulations row, plus that row's date and name.
 */
public class DatabaseProvider extends ContentProvider {

	/**
	 * Messenger columns with congratulations.date AS date and congratulations.name AS name,
	 * used as the table of the query so that selection and sort order take plain column names.
	 */
	private static final String MESSENGER_JOINED = "(SELECT messenger.*,"
			+ " congratulations.date AS date, congratulations.name AS name"
			+ " FROM messenger INNER JOIN congratulations"
			+ " ON congratulations._id = messenger._id)";

	private DatabaseOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseOpenHelper(getContext());
		return true;
	}

	/**
	 * Queries the joined messenger rows; a null projection returns all their columns.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(MESSENGER_JOINED, projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Not supported: the app writes through DBController.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the app writes through DBController.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported: the app writes through DBController.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
