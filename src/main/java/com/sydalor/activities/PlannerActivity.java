/*
 * Shows a list of scheduled congratulation messages, either email or SMS depending on the
 * "email_key" extra, split into upcoming entries and a history view of past ones. showlist()
 * builds a cursor from the current clock through DBController and hands it to PlannerAdapter. The
 * cursor is rebuilt on every start and on every mode change, and closed in onStop. Long-pressing a
 * row records its id and position for a delete confirmation dialog. In history mode, the
 * new-message button becomes a clear-all button that runs a bulk delete. Deletions are refused for
 * rows whose "cyclic_recurrence" and "was_cyclics" values fail the same check in both dialogs.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.adapters.PlannerAdapter;
import com.sydalor.controllers.DBController;
import com.sydalor.database.DatabaseOpenHelper;
import com.sydalor.sevices.NotificationService;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;

import java.util.Calendar;

/**
 * Draws a list of congratulations of one type (email or sms) from the database.
 */
public class PlannerActivity extends Activity {
	protected static final String TAG = PlannerActivity.class.getSimpleName();
	protected static final boolean LOGV = false;
	
	/**
	 * Dialog ids passed to showDialog/dismissDialog and resolved in onCreateDialog.
	 */
	private static final int IDD_REMOVE_HOLIDAY_NUMBER = 1;
	private static final int IDD_REMOVE_HISTORY = 2;
	
	/**
	 * Set once in onCreate from the launching intent; it decides the title, the queries in
	 * showlist and the plan id fallback.
	 */
	private boolean isMailPlanner = false;
	/**
	 * False lists upcoming entries and true lists past ones; it also changes what the new-message
	 * button does and which rows a single delete may remove.
	 */
	private boolean forHistory = false;
	private ListView mLvEntries;
	private Cursor mCursor;	
	private DatabaseOpenHelper dbhelper;
	private TextView mTvTitle;
	/**
	 * Row _id and list position captured by the long-click listener and read later by the
	 * remove-holiday dialog.
	 */
	private int mIdForDeleteDialog;
	private int mPositionForDeleteDialog;
	private Button history;
	private RelativeLayout layoutRoot;
	private AdView ad;
	/**
	 * Remembers the last detected keyboard state so the ad is hidden or shown only on a change,
	 * not on every layout pass.
	 */
	private boolean keyboardVisible=false;

	public void onClickListener(View v) {
		
		// The same button either clears the history or starts creating a message, depending on
		// forHistory.
		if (v.getId() == R.id.btnPlannerActivity_newNotification) {
				if (forHistory) {
					showDialog(IDD_REMOVE_HISTORY);
					
				} else {
					//create new message
					int planId = 4;
					if (!isMailPlanner) {
						planId = 3;
					}
		
					Intent i = new Intent();	
					i.putExtra("congatulation_type_id",
							getIntent().getIntExtra("congatulation_type_id",
									planId));
					i.putExtra("congratulation_name",  mTvTitle.getText() );
					i.putExtra("email_key", isMailPlanner);
					i.setAction("com.sydalor.activities.action.CreateMessage");

					startActivity(i);	
				}
		}
		
		if (v.getId() == R.id.btnPlannerActivity_history) {
			// Enters history mode in place: hides the history button, relabels this button as
			// Clear and reloads the list with past entries.
			forHistory = true;
			history.setVisibility(View.GONE);
			Button newMessage = (Button)findViewById(R.id.btnPlannerActivity_newNotification);
			newMessage.setText(getString(R.string.btnClear));
			showlist();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_planner_activity);
		
		layoutRoot =(RelativeLayout)findViewById(R.id.llPlannerActivity_root);
		// Guesses soft-keyboard visibility from the root height: with heightPixels 1280 and
		// density 2, the threshold is 1280 - 300 = 980, so a root 700 px tall counts as keyboard
		// shown and the ad is hidden. The ad field is read only inside this callback, which runs
		// during layout after onCreate has assigned it.
		layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
			
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				if(layoutRoot.getHeight() < metrics.heightPixels-150*metrics.density && !keyboardVisible){
					Log.d(TAG,"Keyboard is visible!");
					keyboardVisible=true;
					ad.setVisibility(View.GONE);
				}
				else if(layoutRoot.getHeight() > metrics.heightPixels-150*metrics.density && keyboardVisible){
					Log.d(TAG,"Keyboard is invisible!");
					keyboardVisible=false;
					ad.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//admob
		ad = (AdView)findViewById(R.id.admob); 
		
		
		// getExtras() is dereferenced directly, so this activity must be started with an extras
		// bundle.
		isMailPlanner = getIntent().getExtras().getBoolean("email_key");
		dbhelper = new DatabaseOpenHelper(getApplicationContext());
		mTvTitle = (TextView)findViewById(R.id.tvPlannerActivity_plannerTitle);
		
		//unique plannerActivity
		history = (Button)findViewById(R.id.btnPlannerActivity_history);
		history.setVisibility(View.VISIBLE);
		
		if (isMailPlanner) {
			mTvTitle.setText( R.string.tvMailPlanner);
		}
		else {
			mTvTitle.setText(R.string.tvPlanner );
		}

		mLvEntries = (ListView)findViewById(R.id.lvPlannerActivity_enrties);
		Drawable line = getResources().getDrawable(R.drawable.line);
		mLvEntries.setDivider(line);
		
		
		mLvEntries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions mCursor on the pressed row; the remove dialog later reads the
				// recurrence columns from the cursor at this same position.
				if (mCursor.moveToPosition(position)){
					mIdForDeleteDialog = mCursor.getInt(mCursor.getColumnIndexOrThrow(BaseColumns._ID));
					mPositionForDeleteDialog = position;
					showDialog(IDD_REMOVE_HOLIDAY_NUMBER);
				}		
				
				// Returning true consumes the long press, so the item-click handler does not also
				// open the message.
				return true;
			}
		});
		
		mLvEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// open message activity 
				openMessageActivity((int)parent.getAdapter().getItemId(position));
				
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		RelativeLayout llPlannerActivity_root=(RelativeLayout)findViewById(R.id.llPlannerActivity_root);
		TextView tvPlannerActivity_entries=(TextView)findViewById(R.id.tvPlannerActivity_entries);
		
		// Applies the stored preferences to the root, title and entries label each time the
		// activity resumes, so changes made in settings show on return.
		GetPreferencesData.setPreferences(PlannerActivity.this, llPlannerActivity_root,mTvTitle, tvPlannerActivity_entries);
		ComponentsUtils.setViewsSettings(llPlannerActivity_root);
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dlg = null;
		// showDialog caches the dialog built here per id, but its listeners read mCursor,
		// forHistory and mIdForDeleteDialog at click time, so they always act on the current
		// values.
		switch (id) {

			case IDD_REMOVE_HOLIDAY_NUMBER: {
				dlg = removeHolidayDialog();
			}
			break;
			case IDD_REMOVE_HISTORY:{
				dlg = removeHistoryDialog();
			}
			break;
		}
		return dlg;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Builds a fresh cursor whenever the activity becomes visible, pairing with the cursor and
		// helper closes in onStop.
		showlist();
	}

	@Override
	public void onStop() {
		super.onStop();
		mCursor.close();
		dbhelper.close();
	}
	
	@Override
	public void onBackPressed(){
		// Leaving history mode restarts this activity with its original intent, so it shows
		// upcoming entries again; super then finishes the history instance.
		if (forHistory) {
			forHistory = false;
			startActivity(getIntent());
		} 
		super.onBackPressed();
	}
	
	/**
	 * Initialize the contents of the Activity's standard options menu. 
	 * @param menu The options menu in which you place your items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The array index and the item id differ for two entries: index 2 gets id 7, which opens
		// emailUs, and index 7 gets id 2, which opens Twitter. onOptionsItemSelected dispatches on
		// these ids.
		String[] menuArray = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
		menu.add(0, 0, 0, menuArray[0]).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, 1, 1, menuArray[1]).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(0, 7, 7, menuArray[2]).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, 3, 3, menuArray[3]).setIcon(android.R.drawable.star_big_off);		
		menu.add(0, 4, 4, menuArray[4]).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 5, 5, menuArray[5]).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 6, 6, menuArray[6]).setIcon(android.R.drawable.ic_menu_preferences);	
		menu.add(0, 2, 2, menuArray[7]).setIcon(R.drawable.twitter);
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0: {
				ComponentsUtils.otherApp(PlannerActivity.this);
				break;
			}
			case 1: {
				ComponentsUtils.upgrade(PlannerActivity.this);
				break;
			}
			case 2: {
				ComponentsUtils.startTwitter(PlannerActivity.this);
				break;
			}
			case 6: {
				ComponentsUtils.startSettings(PlannerActivity.this);
				break;
			}
			case 5: {
				ComponentsUtils.startInstruction(PlannerActivity.this);
				break;
			}
			case 7: {
				ComponentsUtils.emailUs(PlannerActivity.this);
				break;
			}
			case 3: {
				// rate the app in the market
				try {
					String id = getPackageName();
					Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=" + id));
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(i);
				} catch (Exception e) {
					Log.v(TAG, "Cannot open ActionView to paste rate.", e);
				}
				break;
			}
		
			case 4: {
				ComponentsUtils.share(PlannerActivity.this);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void openMessageActivity(int congratulationId) {
		Log.v(TAG, "open message activity");
		// Same email/SMS fallback plan id as used when creating a message.
		int planId = 4;
		if (!isMailPlanner) {
			planId = 3;
		}	
		Intent i = new Intent();
		i.putExtra("congratulation_id", congratulationId);
		i.putExtra("congatulation_type_id",
				getIntent().getIntExtra("congatulation_type_id",
						planId));
		i.setAction("com.sydalor.activities.action.EditMessage");
		i.putExtra("email_key", isMailPlanner);
		startActivity(i);
	}
	
	//Show when dialog is calling
	private AlertDialog removeHolidayDialog() {
		
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ttlDialogRemove).setCancelable(false);
		
		final Activity activity = this;
		
		builder.setPositiveButton(R.string.btnYes,
				new DialogInterface.OnClickListener() {
			
				
					public void onClick(DialogInterface dialog, int id) {
						// Reads the row at the position set by the long press; onStart may have
						// rebuilt the cursor and the list may have moved it. Outside history
						// mode a delete always proceeds; in history mode it proceeds only if
						// cyclic_recurrence is 0 or its count of sends has been reached. For example,
						// index 2 (3 times) after 3 sends deletes, after 2 it shows the refusal toast.
						mCursor.moveToPosition(mPositionForDeleteDialog);
						int cyclicRecurrence = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("cyclic_recurrence"));
						int wasCyclics = mCursor.getInt(mCursor.getColumnIndexOrThrow("was_cyclics"));
						if((NotificationService.CYCLIC_RECURRENCE[cyclicRecurrence] <= wasCyclics || cyclicRecurrence == 0) ||(!forHistory)){
								DBController.deleteContact(activity, mIdForDeleteDialog);
								// Re-queries so the deleted row disappears from the list.
								showlist();							
						} else {
							Toast.makeText(getApplicationContext(), R.string.messageNoDelete, Toast.LENGTH_LONG).show();
						}
						dismissDialog(IDD_REMOVE_HOLIDAY_NUMBER);
					}
				});
		
		builder.setNegativeButton(R.string.btnNo, null);
		return builder.create();
	}
	
	//Show when dialog is calling
	private AlertDialog removeHistoryDialog() {
		
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ttlDialogRemoveHistory).setCancelable(false);
		
		
		builder.setPositiveButton(R.string.btnYes,
				new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int id) {
						boolean wasNotDel = false;
						// Walks every row of the current history cursor, deleting those that pass
						// the same recurrence check as a single delete. The cursor is not
						// re-queried during the loop, so iteration is unaffected by the deletes.
						mCursor.moveToFirst();
						while(!mCursor.isAfterLast()){
							int cyclicRecurrence = mCursor.getInt(mCursor
									.getColumnIndexOrThrow("cyclic_recurrence"));
							int wasCyclics = mCursor.getInt(mCursor.getColumnIndexOrThrow("was_cyclics"));
							if(NotificationService.CYCLIC_RECURRENCE[cyclicRecurrence] <= wasCyclics || cyclicRecurrence == 0){
								int idForDelete = mCursor.getInt(mCursor.getColumnIndexOrThrow(BaseColumns._ID));
								DBController.deleteContact(PlannerActivity.this,idForDelete);
							} else {
								wasNotDel = true;
							}			
							mCursor.moveToNext();
						}
						// One toast covers all refused rows, shown if at least one was kept.
						if(wasNotDel){
							Toast.makeText(getApplicationContext(), R.string.messageNoDelete, Toast.LENGTH_LONG).show();
						}
						showlist();
						dismissDialog(IDD_REMOVE_HISTORY);
					}
				});
		
		builder.setNegativeButton(R.string.btnNo, null);
		return builder.create();
	}
	
	/**
	 * get list from database and shows in listview.
	 * 
	 */
	private void showlist() {
		// Closes the previous cursor before replacing it; mCursor is null only on the first call.
		if (mCursor != null) {
			mCursor.close();
		}
		Calendar dataCurr =  Calendar.getInstance();
		// Date.getYear counts from 1900 and getMonth from 0, so 1900 and 1 are added to get the
		// calendar year and a 1-based month.
		int year = dataCurr.getTime().getYear()+1900;
		int month = dataCurr.getTime().getMonth()+1; //+1 becouse JANUARY is 0
	
		int day = dataCurr.getTime().getDate();
		int hour = dataCurr.getTime().getHours();
		int minutes = dataCurr.getTime().getMinutes();
		// Four queries cover email/SMS crossed with past/future, all relative to the current
		// minute.
		if(isMailPlanner) {
			if(forHistory){
				mCursor = DBController.selectEntriesForEmeilLast(dbhelper.getReadableDatabase(), year, month, day, hour, minutes);	
			}else{
				mCursor = DBController.selectEntriesForEmeilFuture(dbhelper.getReadableDatabase(), year, month, day, hour, minutes);
			}
		} else {
			if(forHistory){
				mCursor = DBController.selectEntriesForSmsLast(dbhelper.getReadableDatabase(), year, month, day, hour, minutes);
			}else{
				mCursor = DBController.selectEntriesForSmsFuture(dbhelper.getReadableDatabase(), year, month, day, hour, minutes);
			}
		}
		// forHistory is passed so the adapter can render rows for the active mode.
		PlannerAdapter dataAdapter = new PlannerAdapter(this, mCursor, forHistory);
		mLvEntries.setAdapter(dataAdapter);
	}
}
