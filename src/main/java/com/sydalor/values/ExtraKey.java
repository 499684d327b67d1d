package com.sydalor.values;

/**
 * This class contains keys to get information from intent extra,
 * which are using in startActivityForResult(intent).
 * 
 */
public class ExtraKey {
	/**
	 * No instances are made; the class only holds the extra names. The string values, not the
	 * constant names, travel in the intent, so sender and receiver must both use these constants.
	 * Several values differ from their constant names (for example HOLIDAY_TYPE_NAME is
	 * "type_name"). Changing a value breaks the pairing unless both sides are rebuilt together.
	 */
	private ExtraKey() {
	}

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_ID = "congratulation_id";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_DATE = "congratulation_date";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_NAME = "congratulation_name";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_DESCRIPTION = "congratulation_description";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_TYPE_ID = "congatulation_type_id";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_TYPE_NAME = "type_name";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_FREQUENCY = "congratulation_frequency";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 */
	public static final String HOLIDAY_SEARCH = "holiday_search";

	/**
	 * Intent extra key for modify holiday feature. It is using in both sides - from holiday list
	 * activity to holiday edit activity and from holiday edit activity back to holiday list
	 * activity.
	 * 
	 * It is month's identifier on which should be focused cursor.
	 */
	public static final String MONTH_ID = "month_id";

}
