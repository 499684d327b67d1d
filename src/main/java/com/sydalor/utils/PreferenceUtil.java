/*
 * Wraps the app's default SharedPreferences with typed getters and setters, and keeps a list of
 * integers as one comma-separated string. Every method looks up the store afresh from the Context.
 * Every put calls commit, which writes to disk before returning, so the next get anywhere in the
 * process reads the new value.
 */
package com.sydalor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes values in the default SharedPreferences, the same store GetPreferencesData and
 * the settings screen use.
 */
public class PreferenceUtil {

	private PreferenceUtil() {
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * Returns "" when the key is unset.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * The list is kept as a comma-separated string; an unset key gives an empty list.
	 */
	public static ArrayList<Integer> getIntegerArrayList(Context context, String key) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		// An unset key yields "", whose split gives one empty item; the length check drops it, so
		// the list is empty. For "3,7" the result is [3, 7]; an item holding a space or any other
		// non-digit makes Integer.valueOf throw NumberFormatException.
		for (String item : getString(context, key).split(",")) {
			if (item.length() > 0) {
				list.add(Integer.valueOf(item));
			}
		}
		return list;
	}

	public static void putList(Context context, String key, List<Integer> list) {
		// TextUtils.join writes [3, 7] as "3,7", with no spaces, which is the form
		// getIntegerArrayList reads back; an empty list writes "".
		putString(context, key, TextUtils.join(",", list));
	}
}
