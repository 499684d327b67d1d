package com.sydalor.utils;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * String checks on dates, phone numbers and emails, plus a fixed-length splitter used by the date
 * conversions.
 */
public class StringUtil {

	public static ArrayList<String> getArrayList(String[] array){
		ArrayList<String> list = new ArrayList<String>();
		for(String number : array){
			// Each entry is trimmed, so " 123 " is stored as "123"; a null entry would throw.
			list.add(number.trim());
		}
		return list;
	}
	
	public static boolean isDate(String date) {
		// Exactly two digits, a dot and two digits: "05.03" matches, "5.03" does not.
		return Pattern.matches("[0-9]{2}[.]{1}[0-9]{2}", date);
	}

	public static boolean isTelNumber(String number) {
		// The class allows digits and '+', and the count equals the length, so every character
		// must be one of these; "+123" passes, and strings of 2 or fewer characters fail.
		return number.length() > 2 ? Pattern.matches("[0-9[+]]{"
				+ number.length() + "}", number) : false;
	}

	public static boolean isEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static String[] split(String line, String splittedSymbol, int len)
			throws ArrayIndexOutOfBoundsException {
		// empty or missing parts are left null
		String[] splittedArray = new String[len];
		int lastIndexOfComma = 0;
		// The separator is appended so that the last part also ends in a separator; for "5.03"
		// with len 2 the result is ["5", "03"], and "1.2.3" gives ["1", "2"].
		String s = line + splittedSymbol;
		for (int i = 0; i < len; i++) {
			int currentIndexOfComma = s.indexOf(splittedSymbol,
					lastIndexOfComma);
			if (currentIndexOfComma != -1) {
				if (lastIndexOfComma != currentIndexOfComma) {
					splittedArray[i] = s.substring(lastIndexOfComma,
							currentIndexOfComma);
				}
			}
			lastIndexOfComma = currentIndexOfComma + 1;
		}
		return splittedArray;
	}

	private StringUtil() {
	}

}
