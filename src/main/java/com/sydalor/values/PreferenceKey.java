package com.sydalor.values;

/**
 * This class contains shared preference keys to store data or to get it from preferences.
 * 
 */
public class PreferenceKey {
	/**
	 * No instances are made. The string values are the stored preference names, so renaming a
	 * value makes data saved under the old name unreachable. WIDGETS_IDS is stored as an integer
	 * list by WidgetProvider. The ACTION_* planner, answerphone and forwarding keys are also used
	 * there as intent extra names sent to UpdatePreferencesBroadcast.
	 */
	private PreferenceKey() {
	}

	/**
	 * Key for checking, is the first app's launch.
	 */
	public static final String FIRST_LAUNCH_KEY = "first_launch_key";

	/**
	 * Key for get pin code from shared preference.
	 */
	public static final String PIN_CODE = "pin_code";

	/**
	 * Key for save ids into shared preferences which was produced by unknown sms.
	 */
	public static final String KNOWN_SMS_ID = "knownSmsId";

	/**
	 * Key for save ids into shared preferences which was produced by widgets.
	 */
	public static final String WIDGETS_IDS = "smsplan2_widgets_ids";

	/**
	 * This is a key for saving state of main switch for planner.
	 */
	public static final String ACTION_PLANNER_KEY = "action_planner_key";

	/**
	 * This is a key for saving state of main switch for mail planner.
	 */
	public static final String ACTION_MAIL_PLANNER_KEY = "action_mail_planner_key";

	/**
	 * This is a key for saving state of main switch - forwarding.
	 */
	public static final String ACTION_FORWARDING_KEY = "action_forwarding_key";

	/**
	 * This is a key for saving state of main switch - automatic answers.
	 */
	public static final String ACTION_ANSWERPHONE_KEY = "action_answerphone_key";

	/**
	 * This is a key for saving state of main switch - events.
	 */
	public static final String ACTION_EVENTS_KEY = "action_events_key";

	/**
	 * Key for saving planner numbers, which will not be send event after event will occur.
	 */
	public static final String FORWARDING_NUMBERS_NOT_SEND_KEY = "forwarding_numbers_not_send_key";

	/**
	 * Key for saving forwarding numbers.
	 */
	public static final String FORWARDING_NUMBERS_KEY = "forwarding_numbers_key";

	/**
	 * Key for saving forwarding first part of forwarding message.
	 */
	public static final String FORWARDING_FIRST_PART_KEY = "forwarding_first_part_key";

	/**
	 * Key for saving answerphone first checkbox if it is checked.
	 */
	public static final String ANSWERPHONE_RADIO_PROPOSAL_KEY = "answerphone_radio_proposal_key";

	/**
	 * Key for saving firs line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY = "answerphone_et_proposal_key";

	/**
	 * Key for saving second line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY1 = "answerphone_et_proposal_key1";

	/**
	 * Key for saving third line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY2 = "answerphone_et_proposal_key2";

	/**
	 * Key for saving fourth line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY3 = "answerphone_et_proposal_key3";

	/**
	 * Key for saving fifth line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY4 = "answerphone_et_proposal_key4";

	/**
	 * Key for saving sixth line of proposal during phone call.
	 */
	public static final String ANSWERPHONE_ET_PROPOSAL_KEY5 = "answerphone_et_proposal_key5";

	/**
	 * Key for saving state of radiogroup for answer during call.
	 */
	public static final String ANSWERPHONE_RADIO_WHAT_ANSWER_KEY = "answerphone_radio_what_answer_key";

	public static final String ANSWERPHONE_PHONE_NUMBERS_HISTORY_KEY = "answerphone_phone_numbers_history_key";

	public static final String ANSWERPHONE_PHONE_NUMBERS_HISTORY_TIME_KEY = "answerphone_phone_numbers_history_time_key";

	/**
	 * This key is using to show notification and let user know about changing.
	 */
	public static final String DO_NOT_SHOW_DIALOG_AGAIN = "do_not_show_dialog_again";

	/**
	 * This key will save date of last requested pincode.
	 */
	public static final String DO_ASK_PIN = "do_ask_pin";
}
