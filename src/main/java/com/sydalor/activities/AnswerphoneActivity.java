/*
 * Lets the user set up the answerphone reply: five editable reply texts with one of them chosen, a
 * choice of how to answer, and a history of numbers already answered. Stored values are loaded
 * into the views on every onResume by initViews and written back on every onPause by saveSettings,
 * which then starts AnswerphoneService. findViews runs once from onCreate and caches the proposal
 * radio buttons and edit texts that both methods index by position 0 to 4. mProposalsCheckedId is
 * the shared index of the chosen reply. A global-layout listener hides the ad banner while the
 * soft keyboard appears to be open.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.sevices.AnswerphoneService;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.ContactsUtil;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnswerphoneActivity extends Activity {

	private static final String TAG = null;
	private RadioGroup mrgWhatAnswer;
	private TextView mtvNumbers;
	/**
	 * Proposal radio buttons and edit texts are parallel arrays: index j pairs with preference key
	 * suffix j+1.
	 */
	private RadioButton[] mrbProposal = new RadioButton[5];
	/**
	 * Index 0 to 4 of the chosen proposal in both arrays, set by OnProposalClickListener and saved
	 * under answerphone_radio_proposal_key.
	 */
	private int mProposalsCheckedId = 0; //Store index
	private EditText[] metProposal = new EditText[5];
	
	/* Callbacks */
    public void onClickListener(View v) {
    	// Bound as a click handler by view id; only the save and clear-history buttons do
    	// anything.
    	switch (v.getId()) {
		case R.id.btnSave:
			// Finishing leads to onPause, where the settings are actually saved, so Save needs no
			// write of its own.
			finish();
			break;
		case R.id.btnClearNumbersHistory:
			// Both parallel history lists are emptied together so their entries stay aligned; the
			// view is hidden now, and initViews shows it again, empty, on the next resume.
			PreferenceUtil.putString(getBaseContext(), "answerphone_phone_numbers_history_key", "");
			PreferenceUtil.putString(getBaseContext(), "answerphone_phone_numbers_history_time_key", "");
			mtvNumbers.setText("");
			mtvNumbers.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	//remove title bar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_answerphone_activity);
        
        layoutRoot = (LinearLayout)findViewById(R.id.ll_answerPhone);
        ad = (AdView)findViewById(R.id.admob);
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The keyboard counts as open when the root is more than 150 dp shorter than the
				// display: at density 2 and 1920 px height the threshold is 1620 px, so a 1000 px
				// root hides the ad. keyboardVisible makes each branch act only on a change, not
				// on every layout pass, and a height exactly at the threshold changes nothing.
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
        

        // Must run before onResume, since initViews indexes into the arrays this fills.
        findViews();
    }
    
    @Override
	protected void onPause() {
		// Saving here covers both the Save button and leaving the screen any other way.
		saveSettings();
		super.onPause();
	}
    
    private void findViews() {
    	OnProposalClickListener proposalChange = new OnProposalClickListener();
    	
    	mrbProposal[0]= (RadioButton)findViewById(R.id.rbProposal1);
    	mrbProposal[1]= (RadioButton)findViewById(R.id.rbProposal2);
    	mrbProposal[2]= (RadioButton)findViewById(R.id.rbProposal3);
    	mrbProposal[3]= (RadioButton)findViewById(R.id.rbProposal4);
    	mrbProposal[4]= (RadioButton)findViewById(R.id.rbProposal5);
    	
    	metProposal[0] = (EditText)findViewById(R.id.etProposal1);
    	metProposal[1] = (EditText)findViewById(R.id.etProposal2);
    	metProposal[2] = (EditText)findViewById(R.id.etProposal3);
    	metProposal[3] = (EditText)findViewById(R.id.etProposal4);
    	metProposal[4] = (EditText)findViewById(R.id.etProposal5);
    	
    	// One shared listener for all five buttons, which keeps exactly one checked by itself.
    	for (RadioButton rbProposal : mrbProposal) {
			rbProposal.setOnClickListener(proposalChange);
		}	
	}

    /* Override framework methods */
    @Override
    public void onResume() {
    	super.onResume();
        // initViews runs first because it assigns mtvNumbers, which setPreferences receives below.
        initViews();
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_answerPhone);
        TextView tw = (TextView)findViewById(R.id.textView1);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvNumbersHistory = (TextView)findViewById(R.id.tvNumbersHistory);
        
        RadioButton radioAnswerSMS = (RadioButton)findViewById(R.id.radioAnswerSMS);
        RadioButton radioAnswerSMSAndCall = (RadioButton)findViewById(R.id.radioAnswerSMSAndCall);
        RadioButton radioAnswerCall = (RadioButton)findViewById(R.id.radioAnswerCall);
        
        GetPreferencesData.setPreferences(this, ll, tvTitle, radioAnswerSMS,
        		radioAnswerSMSAndCall, radioAnswerCall, tw, mtvNumbers, tvNumbersHistory);
        
        ComponentsUtils.setViewsSettings(ll);
    }
    
    private void initViews() {
    	//Apply stored settings
    	for (int j = 0; j < 5; j++) {
    		// Cleared first so that only the stored index ends up checked.
    		mrbProposal[j].setChecked(false);
    		String signature = "";
			// With signing on, the signature is two spaces plus the stored sign text; with it off
			// the signature is empty, every proposal ends with it, and the text is shown
			// unchanged.
			if (GetPreferencesData.messageSmsSign(this)) {
				  signature =  ("  " + GetPreferencesData.getMessageSign(this));
		   		}
			// A proposal never saved defaults to the app name.
			String proposal = PreferenceUtil.getString(getBaseContext(), "answerphone_et_proposal_key" + (j+1), getString(R.string.app_name));
    		// Appends the signature only once: stored "Busy" with sign "Sig" shows "Busy  Sig",
    		// and because that text is saved back on pause, the next load sees it already ends
    		// with the signature and leaves it alone.
    		if (!proposal.endsWith(signature)) {
    			metProposal[j].setText(proposal + signature);
    		} else {
    			metProposal[j].setText(proposal);
    		}
    	}
    	    	
    	mProposalsCheckedId = PreferenceUtil.getInt(getBaseContext(), "answerphone_radio_proposal_key", 0);
    	mrbProposal[mProposalsCheckedId].setChecked(true);
    	
    	mrgWhatAnswer = (RadioGroup) findViewById(R.id.radioGroupWhatAnswer);
		// The saved value is a radio button view id, not an index; the SMS option is the default.
		mrgWhatAnswer.check(PreferenceUtil.getInt(getBaseContext(),
				"answerphone_radio_what_answer_key",
				R.id.radioAnswerSMS));
		
		//Make numbers history string
		mtvNumbers = (TextView) findViewById(R.id.tvNumbers);
		// Two comma-separated lists kept in step: entry i of the time list belongs to entry i of
		// the number list.
		String numbersHistory = PreferenceUtil.getString(getBaseContext(), "answerphone_phone_numbers_history_key", "");
		String numbersHistoryTime = PreferenceUtil.getString(getBaseContext(), "answerphone_phone_numbers_history_time_key", "");
		String numbers[] = numbersHistory.split(",");
		String numbersTime[] = numbersHistoryTime.split(",");
		if (!((numbers == null) || (numbersTime == null))) {
			// The loop ends at the shorter list or at the first empty number or time, so an empty
			// history string yields no lines.
			StringBuilder contacts = new StringBuilder();
			boolean point = false;
			// Stops at the first empty entry
			for (int i =0; (i < numbers.length) && (i < numbersTime.length)
					&& !numbers[i].equals("")
					&& !numbersTime[i].equals(""); i++) {
				String number = numbers[i];
				// point records that a line was already written, so ",\n" goes between entries but
				// never before the first.
				if (point) {
					contacts.append(",\n");
				} else {
					point = true;
				}
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy : HH.mm.ss");
					// Times are parsed as epoch milliseconds and shown as day.month.year :
					// hour.minute.second, then two tabs and the contact display name looked up for
					// the number.
					contacts.append(sdf.format(new Date(Long.parseLong(numbersTime[i].trim()))));
					contacts.append("\t\t");
					contacts.append(ContactsUtil.getContactDistplayName(getBaseContext(), number.trim(), "data1"));
				} catch (NumberFormatException  e) {
					// A malformed time is logged and the loop goes on to the next entry.
					Log.e(TAG, "Error to parse Long=" + numbersTime[i]);
				}
			}
			mtvNumbers.setText(contacts.toString());
			mtvNumbers.setVisibility(View.VISIBLE);
		}
    }
    
    private void saveSettings() {
    	// Stores the checked button's view id, matching what initViews passes to check().
    	PreferenceUtil.putInt(getBaseContext(), "answerphone_radio_what_answer_key", mrgWhatAnswer.getCheckedRadioButtonId());
    	PreferenceUtil.putInt(getBaseContext(), "answerphone_radio_proposal_key", mProposalsCheckedId);
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key1", metProposal[0].getText().toString());
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key2", metProposal[1].getText().toString());
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key3", metProposal[2].getText().toString());
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key4", metProposal[3].getText().toString());
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key5", metProposal[4].getText().toString());
    	// The chosen proposal's text is also stored under the unsuffixed key, so one read gives
    	// the active reply without needing the index.
    	PreferenceUtil.putString(getBaseContext(), "answerphone_et_proposal_key", metProposal[mProposalsCheckedId].getText().toString());
    	// The service is started only after every value above has been written.
    	Intent intent = new Intent(getApplicationContext(), AnswerphoneService.class);
        startService(intent);
	}
     
    private class OnProposalClickListener implements View.OnClickListener {
     	@Override
     	public void onClick(View v) {
     		// Unchecks all five first, so the buttons behave as one exclusive group.
     		for (RadioButton rbProposal : mrbProposal) {
     			rbProposal.setChecked(false);
     		}
     		// Maps the clicked button to its index; an id outside the five leaves the previous
     		// index.
     		switch (v.getId()) {
     		case R.id.rbProposal1:
     				mProposalsCheckedId = 0;
     				break;
     		case R.id.rbProposal2:
     				mProposalsCheckedId = 1;
     				break;
     		case R.id.rbProposal3:
     				mProposalsCheckedId = 2;
     				break;
     		case R.id.rbProposal4:
     				mProposalsCheckedId = 3;
     				break;
     		case R.id.rbProposal5:
     				mProposalsCheckedId = 4;
     				break;
     		}
     		mrbProposal[mProposalsCheckedId].setChecked(true);
     	}
    }
    
    /* Menu */
  	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		super.onCreateOptionsMenu(menu);
  		// Item ids are not in string-array order: the array's third entry gets id 7 and its eighth
  		// gets id 2. Since each order value equals the id, the menu shows array entries 0, 1, 7,
  		// 3, 4, 5, 6, 2, and onOptionsItemSelected dispatches on these ids.
  		final String[] appMenu = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
  		menu.add(Menu.NONE, 0, 0, appMenu[0]).setIcon(android.R.drawable.ic_menu_myplaces);
  		menu.add(Menu.NONE, 1, 1, appMenu[1]).setIcon(android.R.drawable.ic_menu_upload);
  		menu.add(Menu.NONE, 7, 7, appMenu[2]).setIcon(android.R.drawable.ic_menu_help);
  		menu.add(Menu.NONE, 3, 3, appMenu[3]).setIcon(android.R.drawable.star_big_off);
  		menu.add(Menu.NONE, 4, 4, appMenu[4]).setIcon(android.R.drawable.ic_menu_share);
  		menu.add(Menu.NONE, 5, 5, appMenu[5]).setIcon(android.R.drawable.ic_menu_info_details);
  		menu.add(Menu.NONE, 6, 6, appMenu[6]).setIcon(android.R.drawable.ic_menu_preferences);
  		menu.add(Menu.NONE, 2, 2, appMenu[7]).setIcon(R.drawable.twitter);
  		
  		return true;
  	}

  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) {
  		switch (item.getItemId()) {
  		case 0:
  			ComponentsUtils.otherApp(AnswerphoneActivity.this);
  			break;
  		case 1:
  			ComponentsUtils.upgrade(AnswerphoneActivity.this);
  			break;
  		case 2:
  			ComponentsUtils.startTwitter(AnswerphoneActivity.this);
  			break;
  		case 3:
  			// Rate the app in the market
  			try {
  				String appPackageName = this.getPackageName();
  				String url = "market://details?id=" + appPackageName;
  				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  				// NO_HISTORY keeps the store screen out of the back stack; a failure such as no
  				// app handling market links is logged, not thrown.
  				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
  				this.startActivity(intent);
  			} catch (Exception e){
  				Log.v(TAG, "Cannot open ActionView to paste rate.", e);
  			}
  			break;
  		case 4:
  			ComponentsUtils.share(AnswerphoneActivity.this);
  			break;
  		case 5:
  			ComponentsUtils.startInstruction(AnswerphoneActivity.this);
  			break;
  		case 6:
  			ComponentsUtils.startSettings(AnswerphoneActivity.this);
  			break;
  		case 7:
  			ComponentsUtils.emailUs(AnswerphoneActivity.this);
  			break;
  		}

  		// Every item is also passed to the superclass, whose result is returned.
  		return super.onOptionsItemSelected(item);
  	}
  	
  	/**
  	 * Root layout and ad banner used by the keyboard listener, plus the last keyboard state it
  	 * detected.
  	 */
  	private LinearLayout layoutRoot;
  	private AdView ad;
  	private boolean keyboardVisible = false;
}
