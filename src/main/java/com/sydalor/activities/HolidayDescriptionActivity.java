/*
 * Shows one holiday passed in through intent extras (name, date, description) and lets the user
 * add it to the database before closing. The id extra only gates the screen: when it is missing,
 * -1 leaves the views empty and the add button does nothing. While the soft keyboard is open it
 * hides the ad, and on every resume it reapplies the display settings.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.controllers.DBController;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.DateUtil;
import com.sydalor.utils.GetPreferencesData;

public class HolidayDescriptionActivity extends Activity {
  private static final String TAG = HolidayDescriptionActivity.class.getSimpleName();
  
	private static final boolean LOGV = false;
	
	private int mHolidayId;
	private String mHolidayName;
	private String mHolidayDate;
	private String mHolidayDescription;
	
	private TextView mTVHolidayName;
	private TextView mTVHolidayDescription;
	
	/**
	 * Inserts the shown holiday with its name, description and date, then closes; without an id
	 * from the intent nothing is inserted and the screen stays open.
	 */
	public void addToSelectedOnClick(final View v) {
		if (mHolidayId != -1) {
			DBController.insertHolidayToDB(this, mHolidayName, mHolidayDescription, mHolidayDate,
					1, -1);
			finish();	
		} 
	}
	
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		setContentView(R.layout.ac_holiday_description_activity);
		layoutRoot = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        ad = (AdView) findViewById(R.id.admob);
        // hide the ad while the soft keyboard takes part of the screen
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Counts a root more than 150 dp shorter than the display as the keyboard being
                // open, hiding the ad until the root grows back.
                if (layoutRoot.getHeight()<(dm.heightPixels-dm.density * 150) && !keyboardVisible) { 
                    Log.d(TAG, "Keyboard is visible!");
                    keyboardVisible = true;
                    ad.setVisibility(View.GONE);
                } else if (layoutRoot.getHeight()>(dm.heightPixels-dm.density * 150) && keyboardVisible)
                {
                    Log.d(TAG, "Keyboard is invisible!");
                	keyboardVisible = false;
                	ad.setVisibility(View.VISIBLE);
                }
            }
       });
		mTVHolidayName = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayName);
		mTVHolidayDescription = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayDescription);

		final Intent i = getIntent();
		// -1 marks a missing extra; the id is used only as this flag and is never passed to the
		// insert.
		mHolidayId = i.getIntExtra("congratulation_id", -1);
		
		if(mHolidayId != -1) {
		
			mHolidayName = i.getStringExtra("congratulation_name");
			mHolidayDate = i.getStringExtra("congratulation_date");
			mHolidayDescription = i.getStringExtra("congratulation_description");
			
			// The text is a tab and a space, the converted date, a blank line, then the
			// description; missing parts are left out, so with both null it is "\t \n\n".
			StringBuilder fullInfo = new StringBuilder();
			fullInfo.append("\t ");
			if(mHolidayDate != null)
				fullInfo.append(DateUtil.convertCheckedDDMMIntoMMDD(mHolidayDate));
			fullInfo.append("\n\n");
			if(mHolidayDescription != null)
				fullInfo.append(mHolidayDescription);
			mTVHolidayName.setText(mHolidayName);
			mTVHolidayDescription.setText(fullInfo.toString());
		}

	}
	private RelativeLayout layoutRoot;
	private AdView ad;
	/**
	 * Latch so the ad visibility changes only when the keyboard state changes.
	 */
	private boolean keyboardVisible = false;
	/**
	 * Reapplies the preference-driven look to the layout and text views every time the screen
	 * returns, before super.onResume.
	 */
	@Override
	protected void onResume(){
		RelativeLayout l = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        TextView textView3=(TextView) findViewById(R.id.textView3);
        
        GetPreferencesData.setPreferences(this, l, mTVHolidayDescription, mTVHolidayName, textView1,textView3);
        
        ComponentsUtils.setViewsSettings(l);
        
		super.onResume();
	}
}
