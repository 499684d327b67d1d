package com.sydalor.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.adapters.TableCheckedCursorAdapter;
import com.sydalor.adapters.TableCursorAdapter;
import com.sydalor.controllers.DBController;
import com.sydalor.database.DatabaseOpenHelper;
import com.sydalor.models.MessageModel;
import com.sydalor.sevices.NotificationService;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.DateUtil;
import com.sydalor.utils.GetPreferencesData;

/*
 * Activity that shows the list of congratulations stored in the database.
 * A short click opens the message or the holiday description, a long click
 * offers to add the holiday to selected ones or to remove it.
 */

public class CongratulationsActivity extends Activity {
	/**
	 * Tag for log
	 */
	private static final String TAG = CongratulationsActivity.class
			.getSimpleName();

	/**
	 * Verbose logging flag
	 */
	private static final boolean LOGV = false;

	/**
	 * These ids link showDialog, onCreateDialog and dismissDialog.
	 */
	private static final int IDD_ADD_TO_SELECTED = 0;
	private static final int IDD_REMOVE_HOLIDAY = 1;

	/**
	 * Request to search holidays
	 */
	public static final String ACTION_SERCH_HOLIDAY = "com.sydalor.activities.action.SearchHoliday";

	public static final String ACTION_SHOW_ALL = "com.sydalor.activities.action.ShowAll";

	/**
	 * Title view
	 */
	private TextView mTvTitle;
	/**
	 * List of congratulations
	 */
	private ListView mLvCongratulations;
	/**
	 * Set when long click on holiday
	 */
	private int mHolidayId;

	/**
	 * Set when long click on holiday
	 */
	private String mHolidayName;

	/**
	 * Set when long click on holiday
	 */
	private String mHolidayDescription;

	/**
	 * Set when long click on holiday
	 */
	private String mHolidayDate;
	/**
	 * Label for month
	 */
	private String[] mMonths;
	/**
	 * Type of holidays to show
	 */
	private int mTypeId;

	/**
	 * Show by month, if month != -1
	 */
	private int mMonthId;

	/**
	 * Cursor with all holidays, and the helper that every list query reuses, made in onCreate
	 */
	private Cursor mCursor;
	private DatabaseOpenHelper mDatabaseOpenHelper;

	/**
	 * Edit text to search holiday
	 */
	private EditText mEtSearch;


	/**
	 * Google ad-mob
	 */
	private AdView ad;

	/**
	 * Root layout
	 */
	private RelativeLayout layoutRoot;

	/**
	 * The state of keyboard visible on the screen
	 */
	private boolean keyboardVisible = false;

	/**
	 * Dialog for adding to selected holidays
	 * 
	 * @return AlertDialog
	 */
	private AlertDialog addToSelectedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.btnHolidayDescriptionActivity_addToSelected)
				.setCancelable(false);

		/**
		 * Answer yes then add holiday to selected holidays and dismiss dialog
		 */
		final Context activity = this;
		builder.setPositiveButton(R.string.btnYes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DBController.insertHolidayToDB(activity, mHolidayName,
								mHolidayDescription, DateUtil.convertCheckedDDMMIntoMMDD(mHolidayDate),
								1,
								-1);
						// Managed dialogs are created once and reused, so both dialogs read the
						// mHoliday fields when the button is clicked, not when the dialog was
						// built. The long click sets those fields before showDialog.
						CongratulationsActivity.this.dismissDialog(IDD_ADD_TO_SELECTED);
					}
				});
		/**
		 * Answer no then dismiss dialog
		 */
		builder.setNegativeButton(R.string.btnNo, null);
		return builder.create();
	}

	/**
	 * onClick to start creating a new notification
	 * 
	 * @param view
	 *            Pressed view to start new activities
	 */
	public void onClickListener(View view) {
		switch (view.getId()) {
		case R.id.btnCongratulationsActivity_newNotification:
			Intent intent = new Intent();
			// Send type of congratulation
			intent.putExtra("congatulation_type_id", getIntent()
					.getIntExtra("congatulation_type_id",
							2));
			intent.setAction("com.sydalor.activities.action.CreateMessage");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Initialize views and listeners
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_congratulations_activity);
		/**
		 * Title
		 */
		mTvTitle = (TextView) findViewById(R.id.tvCongratulationsActivity_congratulations);
		/**
		 * Array of months
		 */
		mMonths = getResources().getStringArray(R.array.lvMonthActivity_months);
		/**
		 * Edit text to search holiday
		 */
		mEtSearch = (EditText) findViewById(R.id.etCongratulationsActivity_search);
		mDatabaseOpenHelper = new DatabaseOpenHelper(this.getApplicationContext());

		layoutRoot = (RelativeLayout) findViewById(R.id.llCongratulationsActivity_root);
		ad = (AdView) findViewById(R.id.admob);
		/**
		 * Check keyboard visible and remove ad-bar if keyboard is visible
		 */
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// The keyboard counts as shown when the root is shorter than the display
						// height minus 150dp. With heightPixels 1920 and density 2.0 the threshold
						// is 1620px. The keyboardVisible flag makes each branch fire once per
						// change, and a height equal to the threshold changes nothing.
						if (layoutRoot.getHeight() < (dm.heightPixels - dm.density * 150)
								&& !CongratulationsActivity.this.keyboardVisible) {
							Log.d(TAG, "Keyboard is visible!");
							CongratulationsActivity.this.keyboardVisible = true;
							CongratulationsActivity.this.ad
									.setVisibility(View.GONE);
						} else if (layoutRoot.getHeight() > (dm.heightPixels - dm.density * 150)
								&& CongratulationsActivity.this.keyboardVisible) {
							Log.d(TAG, "Keyboard is invisible!");
							CongratulationsActivity.this.keyboardVisible = false;
							CongratulationsActivity.this.ad
									.setVisibility(View.VISIBLE);
						}
					}
				});
		/**
		 * Container for edit text filter. Update the list every text changed
		 */
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The filter runs before the edit is applied, so dest still holds the old text.
				// The new text is rebuilt as the old text up to the edit point plus the inserted
				// source. Typing "y" after "ne" (dstart 2) searches "ney"; deleting the last char
				// of "new" (dstart 2, dend 3, end 0) searches "ne". Text after the cursor is not
				// part of the search word, and returning source lets the edit through unchanged.
				showSearch(
						dest.subSequence(0, dstart)
								+ "" + source, 0);
				return source;
			}

		};
		mEtSearch.setFilters(filterArray);

		Intent intent = getIntent();
		/**
		 * Get type for select
		 */
		mTypeId = intent.getIntExtra("congatulation_type_id", -1);
		/**
		 * Chosen month
		 */
		mMonthId = intent.getIntExtra("month_id", -1);

		/**
		 * Hide the new notification button for these types
		 */
		if (mTypeId == 0 || mTypeId == 1) {
			findViewById(R.id.btnCongratulationsActivity_newNotification)
					.setVisibility(View.GONE);
		}

		/**
		 * List of Congratulations
		 */
		mLvCongratulations = (ListView) findViewById(R.id.lvCongratulationsActivity_congratulations);
		/**
		 * Set transparent background color and hinds color
		 */
		mLvCongratulations.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		mLvCongratulations.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));

		/**
		 * On long click open dialog to add or delete the congratulation
		 */
		mLvCongratulations
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(
							AdapterView<?> adView, View target, int position,
							long id) {
						// If the position is out of range, nothing happens. Returning true
						// consumes the long click, so no short click follows it.
						if (mCursor.moveToPosition(position)) {
							mHolidayId = mCursor.getInt(mCursor
									.getColumnIndex("_id"));
							mHolidayName = mCursor.getString(mCursor
									.getColumnIndex("name"));
							// The date is stored already converted; addToSelectedDialog converts
							// it once more before inserting.
							mHolidayDate = DateUtil.convertCheckedDDMMIntoMMDD(mCursor.getString(mCursor
									.getColumnIndex("date")));
							mHolidayDescription = mCursor.getString(mCursor
									.getColumnIndex("description"));
							// Type 0 and search lists hold catalogue holidays that can be added to
							// selected ones. Other types hold the user's entries, which can only
							// be removed.
							if (mTypeId == 0
									|| ACTION_SERCH_HOLIDAY
									.equals(getIntent().getAction())) {
								CongratulationsActivity.this
								.showDialog(IDD_ADD_TO_SELECTED);
							} else {
								CongratulationsActivity.this
								.showDialog(IDD_REMOVE_HOLIDAY);
							}
						}
						return true;
					}
				});

		/**
		 * Set click listener and description of holiday
		 */
		mLvCongratulations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adView, View target,
					int position, long id) {
				if (mCursor.moveToPosition(position)) {
					String openHolidayName = mCursor.getString(mCursor
							.getColumnIndex("name"));
					String openHolidayDate = mCursor.getString(mCursor
							.getColumnIndex("date"));
					String openHolidayDescription = mCursor.getString(mCursor
							.getColumnIndex("description"));
					// This uses the same split as the long click: description for catalogue
					// holidays, message editing for the user's entries.
					if (mTypeId == 0
							|| ACTION_SERCH_HOLIDAY.equals(getIntent().getAction())) {
						openDescription(mCursor.getInt(mCursor
								.getColumnIndex("_id")),
								openHolidayName, openHolidayDate,
								openHolidayDescription);
					} else {
						openMessageActivity(mCursor.getInt(mCursor
								.getColumnIndex("_id")));
					}
				}
			}
		});
		// Type 0 and search lists are built once here. Every other type is rebuilt in onStart so
		// edits made in other activities show on return. This condition and the one in onStart
		// must stay exact complements, or a list is built twice or never.
		if (getIntent().getIntExtra("congatulation_type_id",
				2) == 0
				|| ACTION_SERCH_HOLIDAY.equals(getIntent().getAction())) {
			showlist();
		}
	}

	/**
	 * Apply preferences to views
	 */
	@Override
	protected void onResume() {
		// Preferences are applied on every resume so settings changed elsewhere show on return.
		RelativeLayout v = (RelativeLayout) findViewById(R.id.llCongratulationsActivity_root);
		GetPreferencesData.setPreferences(this, v, mTvTitle);
		ComponentsUtils.setViewsSettings(v);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;

		switch (id) {
		case IDD_ADD_TO_SELECTED:
			alertDialog = addToSelectedDialog();

			break;
		case IDD_REMOVE_HOLIDAY:

			alertDialog = removeHolidayDialog();

			break;
		default:
			break;
		}
		return alertDialog;
	}

	/**
	 * Destroy data on DestroyActivity
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		/**
		 * Close cursor after work
		 */
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * On start activity
	 */
	@Override
	public void onStart() {
		super.onStart();
		/**
		 * Show the list unless it was already shown in onCreate
		 */
		if (getIntent().getIntExtra("congatulation_type_id",
				2) != 0
				&& !ACTION_SERCH_HOLIDAY.equals(getIntent().getAction())) {
			showlist();
		}
	}

	/***************************************************************************
	 * Open HolidayDescriptionActivity with options: congratulation_id, content
	 * 
	 * @param id
	 *            Holiday _id
	 * @param name
	 *            Holiday name
	 * @param date
	 *            Holiday date
	 * @param description
	 *            Holiday description
	 */
	private void openDescription(int id, String name, String date,
			String description) {
		Log.v(TAG, "open list");
		Intent intent = new Intent();
		intent.putExtra("congratulation_id", id);
		intent.putExtra("congratulation_name", name);
		intent.putExtra("congratulation_date", date);
		intent.putExtra("congratulation_description", description);
		intent.setClass(this, HolidayDescriptionActivity.class);
		startActivity(intent);
	}

	/***************************************************************************
	 * Open message editing with option: congratulation_id
	 * 
	 * @param id
	 *            Holiday _id
	 */
	private void openMessageActivity(int id) {
		Log.v(TAG, "open message activity");
		Intent intent = new Intent();
		intent.putExtra("congratulation_id", id);
		intent.setAction("com.sydalor.activities.action.EditMessage");
		startActivity(intent);
	}

	/***************************************************************************
	 * Dialog for removing Holiday
	 * 
	 * @return AlertDialog
	 */
	private AlertDialog removeHolidayDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ttlDialogRemove).setCancelable(false);

		/**
		 * Answer yes then cancel its alarms, remove holiday and dismiss
		 * dialog
		 */
		final Context activity = this;
		builder.setPositiveButton(R.string.btnYes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Alarms are cancelled before deleteMessage because their PendingIntents
						// are built from this MessageModel, which cannot be read after the row is
						// gone. With no model, no alarms are cancelled but the rows are still
						// deleted.
						MessageModel mess = DBController.readMessageModel(
								activity, mHolidayId);
						if (mess != null) {
							AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
							am.cancel(NotificationService.getSMSPendingIntent(
									getBaseContext(), mess));
							am.cancel(NotificationService
									.getNotifyPendingIntent(getBaseContext(),
											mess));
						}
						DBController.deleteMessage(activity, mHolidayId);
						DBController.deleteHolidayToDB(activity, mHolidayId,
								-1);
						// Re-queries the list so the removed holiday disappears.
						showlist();
						CongratulationsActivity.this
								.dismissDialog(IDD_REMOVE_HOLIDAY);
					}
				});
		/**
		 * Answer no then dismiss dialog
		 */
		builder.setNegativeButton(R.string.btnNo, null);
		return builder.create();
	}

	/***************************************************************************
	 * Search holidays by type and month and show list with sorted
	 */
	private void showByType() {
		// With no type extra there is nothing to select, so the activity closes.
		if (mTypeId == -1) {
			finish();
		} else {
			/**
			 * Show congratulations from chosen holiday_type and month (or all
			 * holidays from holiday_type)
			 */

			/**
			 * Container for data
			 */
			StringBuilder selection = new StringBuilder();
			selection.append("congratulation_type_id");
			/**
			 * Select all holidays by holiday_type
			 */
			selection.append("=?");
			/**
			 * Container for data
			 * */
			String[] selectionArguments;
			// Only type 0 rows are filtered by language.
			if (mTypeId == 0) {
				selection.append(" AND ");
				selection.append("language");
				selection.append("=?");
				/**
				 * To show holidays by month
				 */
				if (mMonthId != -1) {
					mTvTitle.setText(mMonths[mMonthId]);
					// mMonthId is a 0-based index into mMonths. It is raised here to the 1-based
					// month number for the date bounds and lowered again below, so repeated calls
					// from onStart do not drift. Index 2 gives "03.01" to "03.31". The bounds
					// compare as text, so they only fit zero-padded "MM.DD" dates.
					mMonthId++;
					selection.append(" AND ");
					selection.append("date");
					selection.append(">=? AND ");
					selection.append("date");
					selection.append("<=?");
					selectionArguments = new String[4];
					selectionArguments[0] = String.valueOf(mTypeId);
					selectionArguments[1] = getString(R.string.language);
					selectionArguments[2] = (mMonthId < 10) ? "0"
							+ mMonthId + ".01" : String.valueOf(mMonthId)
							+ ".01";
					selectionArguments[3] = (mMonthId < 10) ? "0"
							+ mMonthId + ".31" : String.valueOf(mMonthId)
							+ ".31";
					mMonthId--;
				} else {
					mTvTitle.setText(getIntent().getStringExtra(
							"type_name"));
					/**
					 * Select all holidays by holiday_type
					 */
					selectionArguments = new String[2];
					selectionArguments[0] = String.valueOf(mTypeId);
					selectionArguments[1] = getString(R.string.language);
				}
			} else {
				/**
				 * To show holidays by month
				 */
				if (mMonthId != -1) {
					mTvTitle.setText(mMonths[mMonthId]);
					mMonthId++;
					selection.append(" AND ");
					selection.append("date");
					selection.append(">=? AND ");
					selection.append("date");
					selection.append("<=?");
					selectionArguments = new String[3];
					selectionArguments[0] = String.valueOf(mTypeId);
					selectionArguments[1] = (mMonthId < 10) ? "0"
							+ mMonthId + ".01" : String.valueOf(mMonthId)
							+ ".01";
					selectionArguments[2] = (mMonthId < 10) ? "0"
							+ mMonthId + ".31" : String.valueOf(mMonthId)
							+ ".31";
					mMonthId--;
				} else {
					mTvTitle.setText(getIntent().getStringExtra(
							"type_name"));
					selectionArguments = new String[1];
					selectionArguments[0] = String.valueOf(mTypeId);
				}
			}

			SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
			// Rows without a matching messenger _id are never listed. Results are ordered by
			// message_year, then date. The click handlers read _id, name, date and description by
			// column name, so those must stay in the select. The previous cursor is closed first.
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = db
					.rawQuery(
							"SELECT DISTINCT congratulations._id, congratulations.action, congratulations.congratulation_type_id, congratulations.date, congratulations.column_for_search, congratulations.description, congratulations.language, congratulations.name, messenger.message_year FROM congratulations, messenger WHERE ("
									+ selection.toString()
									+ " AND congratulations._id=messenger._id)"
									+ " ORDER BY message_year, date", selectionArguments);
			/**
			 * Set a cursor adapter for the new cursor
			 */
			BaseAdapter myListAdapter;
			// Type 0 shows descriptions; other types show message year and action in a checked
			// list.
			if (mTypeId == 0) {
				myListAdapter = new TableCursorAdapter(mCursor,
						this.getBaseContext(), new String[] {
								"name",
								"date",
								"description" },
						new float[] { .15f, .45f, .5f });
			} else {
				myListAdapter = new TableCheckedCursorAdapter(mCursor,
						this.getBaseContext(), new String[] {
								"name", "date",
								"message_year",
								"action" },
						new float[] { .2f, .3f, .4f });
			}
			mLvCongratulations.setAdapter(myListAdapter);
			Drawable divider = getResources().getDrawable(R.drawable.line);
			mLvCongratulations.setDivider(divider);
			mLvCongratulations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	private void showlist() {
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(ACTION_SERCH_HOLIDAY)) {
			mEtSearch.setVisibility(View.VISIBLE);
			mTvTitle.setVisibility(View.GONE);
			// A missing search extra becomes "", and the pattern "%%" then lists every type 0
			// holiday in the current language.
			showSearch((getIntent()
					.getStringExtra("holiday_search") == null) ? ""
					: getIntent().getStringExtra("holiday_search"),
					0);
		} else {
			showByType();
		}
	}

	/**
	 * Search always queries type 0, since showlist and the text filter both pass 0.
	 */
	private void showSearch(String searchWord, int holidayTypeId) {
		/**
		 * Show congratulations matching the search word, optionally by month
		 */

		/**
		 * Container for data
		 */
		StringBuilder selection = new StringBuilder();
		selection.append("congratulation_type_id");
		/**
		 * Select all holidays by holiday_type
		 */
		selection.append("=?");
		/**
		 * Container for data
		 * */
		String[] selectionArguments;
		findViewById(R.id.btnCongratulationsActivity_newNotification)
				.setVisibility(View.GONE);

		selection.append(" AND ");
		selection.append("language");
		selection.append("=?");

		/**
		 * Match the word in the search column or in the date
		 */
		selection.append(" AND (");
		selection.append("column_for_search");
		selection.append(" like ?");
		selection.append(" OR ");
		selection.append("date");
		selection.append(" like ?)");
		String searchPattern = "%" + searchWord.toLowerCase() + "%";
		// A date typed day first is reordered to month first so it can match the stored date
		// column.
		String datePattern = "%" + DateUtil.convertDDMMIntoMMDD(searchWord) + "%";
		if (mMonthId != -1) {
			mTvTitle.setText(mMonths[mMonthId]);
			mMonthId++;
			selection.append(" AND ");
			selection.append("date");
			selection.append(">=? AND ");
			selection.append("date");
			selection.append("<=?");
			selectionArguments = new String[6];
			selectionArguments[0] = String.valueOf(holidayTypeId);
			selectionArguments[1] = getString(R.string.language);
			selectionArguments[2] = searchPattern;
			selectionArguments[3] = datePattern;
			selectionArguments[4] = (mMonthId < 10) ? "0" + mMonthId
					+ ".01" : String.valueOf(mMonthId) + ".01";
			selectionArguments[5] = (mMonthId < 10) ? "0" + mMonthId
					+ ".31" : String.valueOf(mMonthId) + ".31";
			mMonthId--;
		} else {
			mTvTitle.setText(getIntent().getStringExtra("type_name"));
			selectionArguments = new String[4];
			selectionArguments[0] = String.valueOf(holidayTypeId);
			selectionArguments[1] = getString(R.string.language);
			selectionArguments[2] = searchPattern;
			selectionArguments[3] = datePattern;
		}
		SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
		// Keep this column list in step with the query in showByType; the same handlers read from
		// either cursor. The previous cursor is closed first.
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = db.rawQuery("SELECT DISTINCT congratulations._id, congratulations.action, congratulations.congratulation_type_id, congratulations.date, congratulations.column_for_search, congratulations.language, congratulations.description, congratulations.name, messenger.message_year FROM congratulations, messenger WHERE ("
				+ selection.toString() + " AND congratulations._id=messenger._id)"
				+ " ORDER BY message_year, date",
				selectionArguments);
		/**
		 * Set a cursor adapter for the new cursor
		 */
		BaseAdapter myListAdapter;

		myListAdapter = new TableCursorAdapter(mCursor,
				this.getBaseContext(), new String[] { "name",
						"date", "description" },
				new float[] { .15f, .45f, .5f });

		mLvCongratulations.setAdapter(myListAdapter);
		mLvCongratulations.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		String[] menuString = getResources().getStringArray(
				R.array.menuCongratulationTypesActivity_buttonMenu);
		// Each item's order equals its id, so menuString[7] with id 2 appears third and
		// menuString[2] with id 7 appears last. The ids must match the cases in
		// onOptionsItemSelected, and the array needs at least eight entries.
		menu
				.add(0, 0, 0, menuString[0])
				.setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, 1, 1, menuString[1]).setIcon(
				android.R.drawable.ic_menu_upload);
		menu
				.add(0, 7, 7, menuString[2])
				.setIcon(android.R.drawable.ic_menu_help);
		menu
				.add(0, 3, 3, menuString[3])
				.setIcon(android.R.drawable.star_big_off);
		menu.add(0, 4, 4, menuString[4]).setIcon(
				android.R.drawable.ic_menu_share);
		menu.add(0, 5, 5, menuString[5]).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, 6, 6, menuString[6]).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, 2, 2, menuString[7]).setIcon(R.drawable.twitter);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			ComponentsUtils.upgrade(this);
			break;
		case 0:
			ComponentsUtils.otherApp(this);
			break;
		case 7:
			ComponentsUtils.emailUs(this);
			break;
		case 2:
			ComponentsUtils.startTwitter(this);
			break;
		case 3:
			// If no app handles the market link, startActivity throws. The exception is logged so
			// the menu does not crash.
			try {
				String packgeName = getPackageName();
				Intent intentView = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packgeName));
				intentView.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intentView);
			} catch (Exception e) {
				Log.v(TAG, "Cannot open ActionView to paste rate.", e);
			}
			break;
		case 4:
			ComponentsUtils.share(this);
			break;
		case 5:
			ComponentsUtils.startInstruction(this);
			break;
		case 6:
			ComponentsUtils.startSettings(this);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
