/*
 * Lets the user pick phone numbers and e-mail addresses to forward to. They appear in two
 * read-only lists plus two free-text fields, with one checkbox per kind that chooses whether that
 * kind is active. Picked values go out to PickContactsActivity and DeletePickedContactsActivity as
 * a "comparing_list" extra and come back in onActivityResult, where showSelectContacts redraws all
 * four text views from one mixed list. onPause saves everything as comma strings under
 * "forwarding_numbers_key" for active kinds and "forwarding_numbers_not_send_key" for inactive
 * kinds. onCreate reads both back, setting the checkboxes from the first and showing the union.
 * The shown TextViews hold the state: every click handler re-parses their text instead of keeping
 * a separate list.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdView;
import com.sydalor.R;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.ContactsUtil;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardingActivity extends Activity {
	private static final String TAG = null;

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; only ADD
	 * results also carry the group ids.
	 */
	public static final int REQ_ADD_CONTACTS = 0;
	public static final int REQ_REMOVE_CONTACTS = 1;

	private TextView mTvNumbers;
	private TextView mTvNumbersName;
	private TextView mTvEmails;
	private TextView mTvEmailsName;
	private EditText mEtNumbers;
	private EditText mEtEmails;

	private CheckBox mChbEmail;
	private CheckBox mChbPhone;

	@Override
	public void onActivityResult(final int reqCode, final int resCode, final Intent intent) {
		// A cancelled picker returns without touching the views, so the current selection survives
		// a back press.
		if (resCode == RESULT_OK) {
			ArrayList<String> ret;
			switch (reqCode) {
			case REQ_ADD_CONTACTS:
				ret = intent.getStringArrayListExtra("return_list");
				// Group ids are kept only from the add picker and sent back with the next add
				// request, so the picker gets the groups chosen last time.
				idGroups = intent.getStringArrayListExtra("return_groups_list");
				// The returned list replaces the whole display; numbers and e-mails can arrive
				// mixed, and showSelectContacts sorts them into their own views.
				showSelectContacts(ret);
				break;
			case REQ_REMOVE_CONTACTS:
				ret = intent.getStringArrayListExtra("return_list");
				showSelectContacts(ret);
				break;
			}
		}
	}

	/**
	 * Click handler shared by the buttons, switching on the clicked view's id.
	 */
	public void onClickListener(final View v) {
		final Intent i = new Intent();
		String[] num;
		String[] numMail;
		switch (v.getId()) {
		case R.id.btnSave:
			// Nothing is written here; finishing runs onPause, which is where the selection is
			// saved.
			finish();
			break;
		case R.id.btnFindNumbers:

			// Undoes the display format of showNumbers and showEmails: "123,\n456" becomes
			// "123,456" and splits into ["123","456"], while an empty view gives [""].
			num = ((String) mTvNumbers.getText()).replace("tel:", "").replace(" ", "").replace("\n", "").split(",");
			numMail = ((String) mTvEmails.getText()).replace("e-mail:", "").replace(" ", "").replace("\n", "").split(",");
			ArrayList<String> comparingList = StringUtil.getArrayList(num);
			// Both kinds go into one comparing list so the picker sees every current selection;
			// email_key is the only extra that differs between the two buttons.
			comparingList.addAll(StringUtil.getArrayList(numMail));
			i.putExtra("comparing_column_type", Phone.NUMBER);
			i.putExtra("return_column_type", Phone.NUMBER);
			i.putExtra("comparing_list", comparingList);
			i.putExtra("return_groups_list", idGroups);
			i.putExtra("email_key", false);
			i.setClass(this, PickContactsActivity.class);
			startActivityForResult(i, REQ_ADD_CONTACTS);
			break;
		case R.id.btnFindEmails:
			num = ((String) mTvNumbers.getText()).replace("tel:", "").replace(" ", "").replace("\n", "")
					.split(",");
			numMail = ((String) mTvEmails.getText()).replace("e-mail:", "").replace(" ", "").replace("\n", "")
					.split(",");
			// Same lists as for numbers but with e-mails first; email_key true tells the picker
			// which kind to offer.
			ArrayList<String> comparingListMail = StringUtil.getArrayList(numMail);
			comparingListMail.addAll(StringUtil.getArrayList(num));
			i.putExtra("comparing_column_type", Phone.NUMBER);
			i.putExtra("return_column_type", Phone.NUMBER);
			i.putExtra("comparing_list", comparingListMail);
			i.putExtra("return_groups_list", idGroups);
			i.putExtra("email_key", true);
			i.setClass(this, PickContactsActivity.class);
			startActivityForResult(i, REQ_ADD_CONTACTS);
			break;
		}
	}

	/**
	 * Group ids from the last add pick; null until the first REQ_ADD_CONTACTS result arrives.
	 */
	private ArrayList<String> idGroups;

	/**
	 * Looks up the views, wires the remove-list clicks, then restores the saved selection and the
	 * forward-part choice. The restore has to come after the lookups because showSelectContacts
	 * writes into those views.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_forwarding_activity);
		
        layoutRoot = (LinearLayout) findViewById(R.id.llForvardingActivity);
        ad = (AdView) findViewById(R.id.admob);
        // hide the ad while the soft keyboard takes part of the screen
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Treats a root more than 150 dp shorter than the display as the soft keyboard
                // being open: with density 2 and heightPixels 1280 the threshold is 980 px, so a
                // root of 700 px hides the ad. The keyboardVisible test makes it act only on a
                // change, not on every layout pass.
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


		mTvNumbers = (TextView) findViewById(R.id.tvForvard_numbers);
		mTvNumbersName = (TextView) findViewById(R.id.tvForvard_numbers_name);

		mTvEmails = (TextView) findViewById(R.id.tvForvard_emails);
		mTvEmailsName = (TextView) findViewById(R.id.tvForvard_emails_name);

		mEtNumbers = (EditText) findViewById(R.id.etNumbers);
		mEtEmails = (EditText) findViewById(R.id.etEmails);

		mChbEmail = (CheckBox) findViewById(R.id.chbEmails);
		mChbPhone = (CheckBox) findViewById(R.id.chbNumbers);

		final LinearLayout ll = (LinearLayout) findViewById(R.id.llNumbersForward);
		// Tapping the numbers area opens the removal screen with every shown entry, and is_emails
		// picks which kind it lists; the result returns as REQ_REMOVE_CONTACTS.
		ll.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				final Intent i = new Intent();

				// Both prefixes are stripped from both views so the same parse works for either
				// list.
				String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace("e-mail:", "")
						.replace("\n", "").replace(" ", "").split(",");
				String[] numMail = ((String) mTvEmails.getText()).replace("tel:", "").replace("e-mail:", "")
						.replace("\n", "").replace(" ", "").split(",");

				ArrayList<String> comparingList = StringUtil.getArrayList(num);
				comparingList.addAll(StringUtil.getArrayList(numMail));
				i.putExtra("comparing_list", comparingList);
				i.putExtra("is_emails", false);
				i.setClass(getBaseContext(), DeletePickedContactsActivity.class);
				startActivityForResult(i, REQ_REMOVE_CONTACTS);
			}
		});
		final LinearLayout llMail = (LinearLayout) findViewById(R.id.llEmailsForward);
		llMail.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				final Intent i = new Intent();
				String[] num = ((String) mTvNumbers.getText()).replace("tel:", "").replace("e-mail:", "")
						.replace("\n", "").replace(" ", "").split(",");
				String[] numMail = ((String) mTvEmails.getText()).replace("tel:", "").replace("e-mail:", "")
						.replace("\n", "").replace(" ", "").split(",");
				ArrayList<String> comparingList = StringUtil.getArrayList(num);
				comparingList.addAll(StringUtil.getArrayList(numMail));
				i.putExtra("comparing_list", comparingList);
				i.putExtra("is_emails", true);
				i.setClass(getBaseContext(), DeletePickedContactsActivity.class);
				startActivityForResult(i, REQ_REMOVE_CONTACTS);
			}
		});

		try {
			String str;
			str = PreferenceUtil.getString(getBaseContext(), "forwarding_numbers_key");
			// Undoes the separators onPause writes: " ,123, 456" becomes ",123, 456", and an
			// active kind saved empty leaves just ",".
			str = str.replace(",,", ",").replace(" ,", ",");

			// "," is what remains when onPause saved an active kind with nothing in it, so it
			// counts as no selection.
			if (str == null || str.equals(",") || str.equals("")) {

			} else {
				// A checkbox is ticked if any entry in the active string is of its kind; the
				// not-send string is never read for this, so its kinds stay unticked.
				final List<String> num = Arrays.asList(str.split(","));
				for (String s : num) {
					if (StringUtil.isEmail(s))
						mChbEmail.setChecked(true);
					if (StringUtil.isTelNumber(s))
						mChbPhone.setChecked(true);
				}

			}

			str += PreferenceUtil.getString(getBaseContext(), "forwarding_numbers_not_send_key");

			str = str.replace(",,", ",").replace(" ,", ",");
			if (str == null || str.equals(",") || str.equals("")) {

			} else {
				final List<String> num = Arrays.asList(str.split(","));
				showSelectContacts(num);
			}

		} catch (IllegalArgumentException e) {
			// A failure reading preferences is logged and leaves the views as the layout built
			// them.
			Log.e(TAG, "illegalArgument", e);

		} catch (ClassCastException e) {
			Log.e(TAG, "ClassCast", e);

		}
		
		final RadioButton firstPart = (RadioButton) findViewById(R.id.radioFirstPart);
		final RadioButton allParts = (RadioButton) findViewById(R.id.radioAll);
		// Defaults to false, so on a first run "all parts" is the checked option.
		boolean setting = PreferenceUtil.getBoolean(getBaseContext(), "forwarding_first_part_key", false);
		firstPart.setChecked(setting);
		allParts.setChecked(!setting);
	 	// Only firstPart has a listener, and the saved flag follows its checked state, so choosing
	 	// allParts saves false only through the uncheck it causes on firstPart.
	 	firstPart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    	
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    		PreferenceUtil.putBoolean(getBaseContext(), "forwarding_first_part_key", isChecked);
    	}
    	});

	}
	/**
	 * Reapplies the preference-driven display settings to these views each time the screen comes
	 * back, including after the pickers close; it runs before super.onResume.
	 */
	@Override
	protected void onResume(){
        LinearLayout ll = (LinearLayout) findViewById(R.id.llForvardingActivity);
        
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvForwardingNumbers = (TextView) findViewById(R.id.tvForwardingNumbers);
        TextView textView1 = (TextView) findViewById(R.id.textView1);
        final RadioButton firstPart = (RadioButton) findViewById(R.id.radioFirstPart);
		final RadioButton allParts = (RadioButton) findViewById(R.id.radioAll);
        
        GetPreferencesData.setPreferences(this, ll, mTvNumbers, mTvNumbersName, mTvEmails, mTvEmailsName,tvTitle,tvForwardingNumbers,textView1,firstPart,allParts);
        ComponentsUtils.setViewsSettings(ll);	
        
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
		String activeNumbers ="";
		String notActiveNumbers = "";
		if(mChbPhone.isChecked())
			activeNumbers +=" ,"+getNumbers();
		else
			notActiveNumbers +=" ,"+getNumbers();
		if(mChbEmail.isChecked())
			activeNumbers +=" ,"+getEmails();
		else
			notActiveNumbers+=" ,"+getEmails();
		PreferenceUtil.putString(getBaseContext(), "forwarding_numbers_key",activeNumbers);
		PreferenceUtil.putString(getBaseContext(), "forwarding_numbers_not_send_key",notActiveNumbers);
	}
	
	
	/**
	 * Merges the picked numbers with the typed ones. "".endsWith(x) is true only for an empty x,
	 * so an empty view returns the typed text alone and an empty field returns the view text
	 * alone. For example, view "123,\n456" and field " 789 " give "123,456, 789".
	 */
	private String getNumbers(){
		final String string = ((String) mTvNumbers.getText()).replace("tel:", "").replace("\n", "").trim();
		final String etString = mEtNumbers.getText().toString().trim();
		String result = etString;
		if(!"".endsWith(string)){
			if("".endsWith(etString)){
				result = string;
			} else{
				result = string+", "+etString;
			}
		} 
		return result;
	}
	
	/**
	 * Same merge for e-mails: an empty view returns the trimmed field, and an empty field returns
	 * the view text without its "e-mail:" prefix and newlines.
	 */
	private String getEmails(){
		final String string = ((String) mTvEmails.getText()).replace("e-mail:", "").replace("\n", "").trim();
		final String etString = mEtEmails.getText().toString().trim();
		String result = etString;
		if(!"".endsWith(string)){
			if("".endsWith(etString)){
				result = string;
			} else{
				result = string+", "+etString;
			}
		}
		return result;
	}
	
	/**
	 * Builds the options menu from a string array, using item ids as indexes into appMenu except
	 * for the e-mail (id 7, entry 2) and Twitter (id 2, entry 7) items; onOptionsItemSelected has
	 * to use the same id values.
	 */
	public boolean onCreateOptionsMenu (Menu menu){
        super.onCreateOptionsMenu(menu);
        String[] appMenu = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);
        final int ITEM_OTHER_APPS = 0;        
        final int ITEM_UPGRADE = 1;        
        final int ITEM_EMAIL_US = 7;        
        final int ITEM_RATE_IT = 3;        
        final int ITEM_SHARE = 4;        
        final int ITEM_INSTRUCTION = 5;        
        final int ITEM_SETTINGS = 6;        
        final int ITEM_STREAM_TWITTER = 2;        
        
        menu.add(0, ITEM_OTHER_APPS, 0, appMenu[ITEM_OTHER_APPS]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(0, ITEM_UPGRADE, 1, appMenu[ITEM_UPGRADE]).setIcon(android.R.drawable.ic_menu_upload);
        menu.add(0, ITEM_EMAIL_US, 7, appMenu[2]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(0, ITEM_RATE_IT, 3, appMenu[ITEM_RATE_IT]).setIcon(android.R.drawable.star_big_off);
        menu.add(0, ITEM_SHARE, 4, appMenu[ITEM_SHARE]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(0, ITEM_INSTRUCTION, 5, appMenu[ITEM_INSTRUCTION]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, ITEM_SETTINGS, 6, appMenu[ITEM_SETTINGS]).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, ITEM_STREAM_TWITTER, 2, appMenu[7]).setIcon(R.drawable.twitter);


        return true;
	}
	
	/**
	 * Maps each menu id to an action. The ids must match those added in onCreateOptionsMenu, and
	 * every case still returns the superclass result.
	 */
	public boolean onOptionsItemSelected (MenuItem item){
        final int ITEM_RATE_IT = 3; 
        final int ITEM_OTHER_APPS = 0;
        final int ITEM_UPGRADE = 1;
        final int ITEM_STREAM_TWITTER = 2;
        final int ITEM_EMAIL_US = 7;
        final int ITEM_SHARE = 4;
        final int ITEM_INSTRUCTION = 5;
        final int ITEM_SETTINGS = 6;

        switch(item.getItemId()){
        case ITEM_RATE_IT:
        	 try {
        		 String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        		 // Opens the store page for this app's package; any failure, such as no app
        		 // handling market URIs, is caught and logged.
        		 Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));        		
        		    // NO_HISTORY keeps the store screen off the back stack once the user leaves
        		    // it.
        		    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
        		            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        		 startActivity(marketIntent);
        		 } 
        		    catch (final Exception ex) {
        		    	Log.v(TAG, "Cannot open ActionView to paste rate.", ex);
        		    	}
                break;
        case ITEM_INSTRUCTION:
        	ComponentsUtils.startInstruction(this);
             break;
        case ITEM_OTHER_APPS:
        	ComponentsUtils.otherApp(this);
             break;
        case ITEM_UPGRADE:
        	ComponentsUtils.upgrade(this);
             break;
        case ITEM_STREAM_TWITTER:
	        ComponentsUtils.startTwitter(this);
	            break;
        case ITEM_EMAIL_US:
            ComponentsUtils.emailUs(this);
	            break;
        case ITEM_SHARE:
            ComponentsUtils.share(this);
	            break;
        case ITEM_SETTINGS:
            ComponentsUtils.startSettings(this);
	            break;
        }
        
        return super.onOptionsItemSelected(item);        
	}

	private void showSelectContacts(final List<String> numbers) {

		showNumbers(numbers);
		showNames(numbers);

		showEmails(numbers);
		showEmailNames(numbers);

	}

	private LinearLayout layoutRoot;
	private AdView ad;
	/**
	 * Latch for the layout listener, so the ad is hidden or shown only when the keyboard state
	 * changes.
	 */
	private boolean keyboardVisible = false;
	/**
	 * Trims each entry and drops dashes, spaces and brackets, so "(050) 123-45" becomes
	 * "05012345". It then keeps tel numbers longer than 2 characters, one per line with ",\n"
	 * between them. An empty list hides and clears the view, which the click handlers then parse
	 * as [""].
	 */
	private void showNumbers(final List<String> numbers) {
		if (numbers.size() > 0) {
			final StringBuilder num = new StringBuilder();
			// The separator goes before every kept entry except the first, so no trailing comma is
			// written.
			boolean comma = false;
			for (String n : numbers) {
				n = n.trim().replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
				if (StringUtil.isTelNumber(n)) {
					if(n.length()>2){
						if (comma)
							num.append(",\n");
						else
							comma = true;
						num.append(n);
					}
				}
			}
			mTvNumbers.setVisibility(View.VISIBLE);
			mTvNumbers.setText(num.toString());
		} else {
			mTvNumbers.setVisibility(View.GONE);
			mTvNumbers.setText("");
		}
	}

	/**
	 * Works like showNumbers for e-mails, except that dashes are kept and there is no length
	 * check.
	 */
	private void showEmails(final List<String> numbers) {
		if (numbers.size() > 0) {
			final StringBuilder num = new StringBuilder();
			boolean comma = false;
			for (String n : numbers) {
				n = n.trim().replace(" ", "").replace("(", "").replace(")", "");
				if (StringUtil.isEmail(n)) {
					if (comma)
						num.append(",\n");
					else
						comma = true;
					num.append(n);
				}
			}
			mTvEmails.setVisibility(View.VISIBLE);
			mTvEmails.setText(num.toString());
		} else {
			mTvEmails.setVisibility(View.GONE);
			mTvEmails.setText("");
		}
	}

	/**
	 * Looks up a contact display name by phone number for each entry and lists the names in the
	 * same ",\n" layout as showNumbers. The lookup runs before the filter, so it happens even for
	 * skipped entries. The view is made visible even when nothing is added.
	 */
	private void showNames(final List<String> numbers) {

		final StringBuilder num = new StringBuilder();
		boolean comma = false;
		for (final String number : numbers) {
			String name = ContactsUtil.getContactDistplayName(this, number, Phone.NUMBER);
			String n = number.trim().replace(" ", "").replace("(", "").replace(")", "");
			if (StringUtil.isTelNumber(n)) {
				if(n.length()>2){
					if (comma)
						num.append(",\n");
					else
						comma = true;
					num.append(name);
				}
			}
		}
		mTvNumbersName.setVisibility(View.VISIBLE);
		mTvNumbersName.setText(num.toString());

	}

	/**
	 * Works like showNames, but the lookup uses the e-mail data column and the filter keeps e-mail
	 * entries.
	 */
	private void showEmailNames(final List<String> numbers) {

		final StringBuilder numEmail = new StringBuilder();
		boolean comma = false;
		for (final String number : numbers) {
			String nameMail = ContactsUtil.getEmailDistplayName(this, number, Email.DATA);
			String numEmails = number.trim().replace(" ", "").replace("(", "").replace(")", "");
			if (StringUtil.isEmail(numEmails)) {
				if (comma)
					numEmail.append(",\n");
				else
					comma = true;
				numEmail.append(nameMail);
			}
		}
		mTvEmailsName.setVisibility(View.VISIBLE);
		mTvEmailsName.setText(numEmail.toString());

	}

}
