package com.sydalor.utils;

import java.util.regex.Pattern;

public class DateUtil {

	private DateUtil() {
	}

	/**
	 * @param date - string with DD.MM date format
	 * @return string with MM.DD date format
	 */
	public static String convertCheckedDDMMIntoMMDD(String date) {
		StringBuilder convertedDate = new StringBuilder();
		String[] arr = StringUtil.split(date, ".", 2);
		if (arr[1].length() == 1)
			convertedDate.append("0");
		convertedDate.append(arr[1]);
		convertedDate.append(".");
		if (arr[0].length() == 1)
			convertedDate.append("0");
		convertedDate.append(arr[0]);
		return convertedDate.toString();
	}

	/**
	 * year needs at least two characters, and only its tail after the first two is kept. Example:
	 * "12.3" and "2013" give "03.12.13".
	 */
	public static String convertCheckedDDMMIntoMMDD(String date, String year) {
		StringBuilder convertedDate = new StringBuilder();
		String[] arr = StringUtil.split(date, ".", 2);
		if (arr[1].length() == 1)
			convertedDate.append("0");
		convertedDate.append(arr[1]);
		convertedDate.append(".");
		if (arr[0].length() == 1)
			convertedDate.append("0");
		convertedDate.append(arr[0]);
		convertedDate.append(".");
		convertedDate.append(year.substring(2));
		return convertedDate.toString();
	}
	/**
	 * @param date - string with DD.MM date format
	 * @return string with MM.DD date format if string
	 *         contains correct date or not changed string
	 */
	public static String convertDDMMIntoMMDD(String date) {
		// Only exactly "dd.dd" is converted, e.g. "25.12" gives "12.25". Any other input,
		// including "5.3", comes back unchanged.
		if (Pattern.matches("[0-9]{2}[.]{1}[0-9]{2}", date)) {
			StringBuilder convertedDate = new StringBuilder();
			String[] arr = StringUtil.split(date, ".", 2);
			if (arr[1].length() == 1)
				convertedDate.append("0");
			convertedDate.append(arr[1]);
			convertedDate.append(".");
			if (arr[0].length() == 1)
				convertedDate.append("0");
			convertedDate.append(arr[0]);
			date = convertedDate.toString();
		}
		return date;
	}

}
