/*
 * Shows the main list of congratulation types and routes a tap to one of three screens, passing
 * the row position as the type id and the row text as its name. onCreate also registers an
 * SmsObserver, which onDestroy unregisters, and applies saved preferences to the root layout. It
 * hides the ad banner while the keyboard seems open, using the same 150 dp height test as the
 * answerphone screen. The options menu offers the same shared actions, handled through
 * ComponentsUtils.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.monitors.SmsObserver;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;

public class CongratulationTypesActivity extends Activity {
	
	public static final String EMAIL ="mail@app.example";
	
	@Override
	public void onCreate(Bundle icicle) {
		//remove title bar
		super.onCreate(icicle);
    	// Must come before setContentView below.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A new observer is built and registered every time the activity is created, with a
		// Handler bound to the main thread that runs onCreate.
		smsObserver = new SmsObserver(this, new Handler());
		smsObserver.registerMonitor();
		
	    setContentView(R.layout.ac_congratulation_types_activity);
	    
	    layoutRoot = (LinearLayout)findViewById(R.id.llCongratulationTypesActivity_root); 
        ad = (AdView)findViewById(R.id.admob);
	    layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Root more than 150 dp shorter than the display means the keyboard is shown; the
				// flag limits the ad changes to transitions.
				if (layoutRoot.getHeight() < (dm.heightPixels-(dm.density*150)) && !keyboardVisible) {
					Log.d(TAG, "Keyboard is visible!");
					keyboardVisible = true;
					ad.setVisibility(View.GONE);
				} else if (layoutRoot.getHeight() > (dm.heightPixels-(dm.density*150)) && keyboardVisible) {
					Log.d(TAG, "Keyboard is invisible!");
					keyboardVisible = false;
					ad.setVisibility(View.VISIBLE);
				}
			}
		});
	    
        // Rows come from a string array; in simple_list_item_1 the row is itself a TextView, which
        // the click handler casts to read the name.
        ArrayAdapter<String> typesHolidays = new ArrayAdapter<String>(this,  android.R.layout.simple_list_item_1, 
        		android.R.id.text1,  getResources().getStringArray(R.array.lvCongratulationTypesActivity_mainMenu));
        
        ListView lstTypesHolidays = (ListView)findViewById(R.id.lvCongratulationTypesActivity_types);
        lstTypesHolidays.setAdapter(typesHolidays);
        
        lstTypesHolidays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
				    int position, long id) {  
				    // Position 3 opens the planner and position 0 the month screen; every other
				    // row opens the congratulations list, so row order in the array decides the
				    // routing.
				    if (position == 3) openPlannerActivity(position, ((TextView)view).getText());
				    else if (position == 0) openMonthActivity(position, ((TextView)view).getText());
				    else openCongratulationsActivity(position, ((TextView)view).getText());
				  }
        });
        
        // The same view as layoutRoot, looked up again.
        LinearLayout l = (LinearLayout)findViewById(R.id.llCongratulationTypesActivity_root);
        //Set saved preferences
        GetPreferencesData.setPreferences(this, l);
        ComponentsUtils.setViewsSettings(l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		smsObserver.unRegisterMonitor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 super.onCreateOptionsMenu(menu);
		// Ids differ from array order as in AnswerphoneActivity: array entry 2 gets id 7 and entry
		// 7 gets id 2, and onOptionsItemSelected relies on these ids.
		final String[] appMenu = getResources().getStringArray( R.array.menuCongratulationTypesActivity_buttonMenu);
		 menu.add(Menu.NONE, 0, 0, appMenu[0])
		 .setIcon(android.R.drawable.ic_menu_myplaces);
		 menu.add(Menu.NONE, 1, 1, appMenu[1])
		 .setIcon(android.R.drawable.ic_menu_upload);
		 menu.add(Menu.NONE, 7, 7, appMenu[2])
		 .setIcon(android.R.drawable.ic_menu_help);
  		menu.add(Menu.NONE, 3, 3, appMenu[3]).setIcon(android.R.drawable.star_big_off);
  		menu.add(Menu.NONE, 4, 4, appMenu[4]).setIcon(android.R.drawable.ic_menu_share);
  		menu.add(Menu.NONE, 5, 5, appMenu[5])
  		 .setIcon(android.R.drawable.ic_menu_info_details);
  		menu.add(Menu.NONE, 6, 6, appMenu[6])
  		 .setIcon(android.R.drawable.ic_menu_preferences);
  		menu.add(Menu.NONE, 2, 2, appMenu[7])
  		 .setIcon(R.drawable.twitter);
		 return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			ComponentsUtils.otherApp(CongratulationTypesActivity.this);
  			break;
  		case 1:
  			ComponentsUtils.upgrade(CongratulationTypesActivity.this);
  			break;
  		case 2:
  			ComponentsUtils.startTwitter(CongratulationTypesActivity.this);
  			break;
  		case 3:
  			// Rate the app in the market
  			try {
  				String appPackageName = this.getPackageName();
  				String url = "market://details?id=" + appPackageName;
  				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
  				this.startActivity(intent);
  			} catch (Exception e){
  				Log.v(TAG, "Cannot open ActionView to paste rate.", e);
  			}
  			break;
  		case 4:
  			ComponentsUtils.share(CongratulationTypesActivity.this);
  			break;
  		case 5:
  			ComponentsUtils.startInstruction(CongratulationTypesActivity.this);
  			break;
  		case 6:
  			ComponentsUtils.startSettings(CongratulationTypesActivity.this);
  			break;
  		case 7:
  			ComponentsUtils.emailUs(CongratulationTypesActivity.this);
  			break;	
		}
		 // Handled items still go to the superclass, whose result is returned.
		 return super.onOptionsItemSelected(item);
	}
	
	/**
	 * All three openers pass the list position under congatulation_type_id and the row text under
	 * type_name; only the target class differs.
	 */
	private void openCongratulationsActivity( int typeId, CharSequence typeName) {
		Intent intent = new Intent();
        intent.setClass(this, CongratulationsActivity.class);
         intent.putExtra("congatulation_type_id", typeId);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
	}
	
	private void openMonthActivity( int typeId, CharSequence typeName) {
		Intent intent = new Intent();
        intent.setClass(this, MonthActivity.class);
        intent.putExtra("congatulation_type_id", typeId);
        intent.putExtra("type_name", typeName);
        startActivity(intent);	
	}
	
	private void openPlannerActivity( int typeId, CharSequence typeName) {
		Intent intent = new Intent();
        intent.setClass(this, PlannerActivity.class);
        intent.putExtra("congatulation_type_id", typeId);
        intent.putExtra("type_name", typeName);
        startActivity(intent);
	}
	
	private static final String TAG = CongratulationTypesActivity.class.getSimpleName(); 
	private static final boolean LOGV = false;
	/**
	 * Root layout and ad banner used by the keyboard listener, plus the last keyboard state it
	 * detected.
	 */
	private LinearLayout layoutRoot;
	private AdView ad;
	private boolean keyboardVisible = false;
	private SmsObserver smsObserver;
}
