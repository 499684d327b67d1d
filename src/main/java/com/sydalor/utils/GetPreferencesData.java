/*
 * Reads display and messaging settings from the default SharedPreferences and turns stored string
 * names into resource ids. The colour and style methods read a name whose default is the first
 * entry of a resource array, then getResId looks up a static int field of that name in R.color,
 * R.drawable or R.style by reflection. The messaging methods turn stored strings, ints and
 * booleans into flags and values for sending. No state is kept between calls; every method reads
 * the preferences again.
 */
package com.sydalor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sydalor.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class GetPreferencesData {

	public GetPreferencesData(Context ctx) {
	}
	
	/**
	 * Applies the saved background to v (skipped when v is null) and the saved font colour to
	 * every extra view, each of which must be a TextView.
	 */
	public static void setPreferences(Context context, View v, View ... views) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (v != null) {
			String[] arrayColors = context.getResources().getStringArray(
					R.array.background_color_values);
			String backgroundColor = prefs.getString(
					context.getString(R.string.lvPreferencesActivity_backgroundKey),
					arrayColors[0]);
			// The value "color_blue" is the one background that uses a drawable, background_blue;
			// any other stored value must be a field name in R.color.
			if (backgroundColor.equals("color_blue")) {
				v.setBackgroundDrawable(context.getResources().getDrawable(
						getResId("background_blue", context, R.drawable.class)));
			} else {
				v.setBackgroundColor(context.getResources().getColor(
						getResId(backgroundColor, context, R.color.class)));
			}
		}
		// One font colour is resolved from preferences and applied to all passed views alike.
		if (views.length > 0) {
			String[] arrayColorsFont = context.getResources().getStringArray(
					R.array.font_color_values);
			String fontColor = prefs.getString(
					context.getString(R.string.lvPreferencesActivity_font_colorKey),
					arrayColorsFont[0]);
			for (View item : views) {
				((TextView)item).setTextColor(context.getResources().getColor(
						getResId(fontColor, context, R.color.class)));
			}
		}
	}
	
	public static int getBackgroundColor(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] arrayColors = context.getResources().getStringArray(
				R.array.background_color_values);
		String backgroundColor = prefs.getString(
				context.getString(R.string.lvPreferencesActivity_backgroundKey),
				arrayColors[0]);
		return getResId(backgroundColor, context, R.color.class);
	}
	
	public static int getTextColor(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] arrayColorsFont = context.getResources().getStringArray(
				R.array.font_color_values);
		String fontColor = prefs.getString(
				context.getString(R.string.lvPreferencesActivity_font_colorKey),
				arrayColorsFont[0]);
		return getResId(fontColor, context, R.color.class);
	}
	
	public static int getStyleId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] arrayColors = context.getResources().getStringArray(
				R.array.background_color_values);
		// The stored background value gets a "background_" prefix, so a stored "color_blue" looks
		// up the style field background_color_blue.
		String variableName = "background_"
				+ prefs.getString(
						context.getString(R.string.lvPreferencesActivity_backgroundKey),
						arrayColors[0]);
		return getResId(variableName, context, R.style.class);
	}
	
	/**
	 * Returns -1 when no field has that name or it cannot be read as int; the stack trace is
	 * printed and the caller gets -1.
	 */
	private static int getResId(String variableName, Context context, Class<?> c) {

		Field idField;
		int resId = -1;
		try {
			idField = c.getDeclaredField(variableName);
			// The fields of R classes are static, so the object passed to getInt is ignored.
			resId = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
	
	/**
	 * Stored as a string, so only the exact text "true" yields true; a missing key also yields
	 * true.
	 */
	public boolean getTimeType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(
				context.getString(R.string.lvPreferencesActivity_timeKey),
				"true").equals("true");
	}
	

	public static String getMessageSign(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Always starts with a newline, so with no signature saved the result is "\n".
		return "\n" + prefs.getString(
				context.getString(R.string.lvPreferencesActivity_signTextKey),
				"");
	}

	public static boolean messageSmsSign(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The sign setting is 0 for SMS only, 1 for email only and 2 for both; the default 3 turns
		// the signature off for both channels.
		return prefs.getInt(
				context.getString(R.string.lvPreferencesActivity_signKey), 3) == 0
				|| prefs.getInt(
						context.getString(R.string.lvPreferencesActivity_signKey),
						3) == 2;
	}

	public static boolean messageEmailSign(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(
				context.getString(R.string.lvPreferencesActivity_signKey), 3) == 1
				|| prefs.getInt(
						context.getString(R.string.lvPreferencesActivity_signKey),
						3) == 2;
	}
	
	public static boolean sendSmsNotification(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(
				context.getString(R.string.cbPreferencesActivity_soundCheckKey), false);
	}
	
	/**
	 * Index 0 holds the success sound and index 1 the error sound; the defaults are the first two
	 * entries of sound_value, which must have at least two items.
	 */
	public static ArrayList<String> getSounds(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] arraySounds = context.getResources().getStringArray(R.array.sound_value);
		ArrayList<String> sounds = new ArrayList<String>();
		sounds.add(prefs.getString(context.getString(R.string.lvPreferencesActivity_soundGoodKey), arraySounds[0]));
		sounds.add(prefs.getString(context.getString(R.string.lvPreferencesActivity_soundErrorKey), arraySounds[1]));
		return sounds;
	}
}
