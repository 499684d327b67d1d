package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sydalor.R;
import com.sydalor.controllers.DBController;
import com.sydalor.models.MessageModel;
import com.sydalor.sevices.NotificationService;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.DateUtil;
import com.sydalor.utils.GetPreferencesData;

import java.util.ArrayList;

/**
 * Message editor, started by the actions com.sydalor.activities.action.CreateMessage and
 * com.sydalor.activities.action.EditMessage. Extras: congratulation_id (the message to edit, -1 or
 * absent to create one), congatulation_type_id, congratulation_name (name of a new message) and
 * email_key (an e-mail instead of an SMS).
 */
public class MessageActivity extends Activity {

	/** Index of "once" in the frequency spinner, = NotificationService.frequency length. */
	private static final int FREQUENCY_ONCE = 8;

	private int mId;
	private int mTypeId;
	private boolean mIsEmail;

	private EditText mEtName;
	private DatePicker mDpDate;
	private TimePicker mTpTime;
	private EditText mEtText;
	private EditText mEtTitle;
	private EditText mEtContacts;
	private Spinner mSpFrequency;
	private Spinner mSpRecurrence;
	private CheckBox mChbReminder;
	private CheckBox mChbActive;

	/**
	 * Click handler of the save button (android:onClick in the layout).
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnMessageActivity_save:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_message_activity);

		Intent intent = getIntent();
		mId = intent.getIntExtra("congratulation_id", -1);
		mTypeId = intent.getIntExtra("congatulation_type_id", 2);
		mIsEmail = intent.getBooleanExtra("email_key", false);

		mEtName = (EditText) findViewById(R.id.etMessageActivity_name);
		mDpDate = (DatePicker) findViewById(R.id.dpMessageActivity_date);
		mTpTime = (TimePicker) findViewById(R.id.tpMessageActivity_time);
		mEtText = (EditText) findViewById(R.id.etMessageActivity_text);
		mEtTitle = (EditText) findViewById(R.id.etMessageActivity_title);
		mEtContacts = (EditText) findViewById(R.id.etMessageActivity_contacts);
		mSpFrequency = (Spinner) findViewById(R.id.spMessageActivity_frequency);
		mSpRecurrence = (Spinner) findViewById(R.id.spMessageActivity_recurrence);
		mChbReminder = (CheckBox) findViewById(R.id.chbMessageActivity_reminder);
		mChbActive = (CheckBox) findViewById(R.id.chbMessageActivity_active);

		mTpTime.setIs24HourView(Boolean.valueOf(new GetPreferencesData(this).getTimeType(this)));
		mSpFrequency.setAdapter(createSpinnerAdapter(R.array.spMessageActivity_frequency));
		mSpRecurrence.setAdapter(createSpinnerAdapter(R.array.spMessageActivity_recurrence));

		// The subject is only sent by e-mail.
		if (mIsEmail) {
			findViewById(R.id.tvMessageActivity_title).setVisibility(View.VISIBLE);
			mEtTitle.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvMessageActivity_contacts))
					.setText(R.string.tvMessageActivity_emails);
		}

		MessageModel message = (mId == -1) ? null : DBController.readMessageModel(this, mId);
		if (message == null) {
			// A new message: date and time start at now, the picker defaults.
			mId = -1;
			CharSequence name = intent.getCharSequenceExtra("congratulation_name");
			if (name != null) {
				mEtName.setText(name);
			}
			if (mIsEmail ? GetPreferencesData.messageEmailSign(this)
					: GetPreferencesData.messageSmsSign(this)) {
				mEtText.setText(GetPreferencesData.getMessageSign(this));
			}
			mSpFrequency.setSelection(FREQUENCY_ONCE);
			mChbActive.setChecked(true);
		} else {
			mEtName.setText(message.getHolidayName());
			mDpDate.updateDate(message.getMessageYear(), message.getMonthOfYear() - 1,
					message.getDayOfMonth());
			mTpTime.setCurrentHour(Integer.valueOf(message.getHours()));
			mTpTime.setCurrentMinute(Integer.valueOf(message.getMinutes()));
			mEtText.setText(message.getMessageText());
			mEtTitle.setText(message.getMessageTitle());
			mEtContacts.setText(TextUtils.join(", ", DBController.readContacts(this, mId)));
			mSpFrequency.setSelection(message.getNotificationFequency());
			mSpRecurrence.setSelection(message.getCyclicRecurrence());
			mChbReminder.setChecked(message.isNotification());
			mChbActive.setChecked(message.isAction());
		}
	}

	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llMessageActivity_root);
		GetPreferencesData.setPreferences(this, root,
				findViewById(R.id.tvMessageActivity_name),
				findViewById(R.id.tvMessageActivity_date),
				findViewById(R.id.tvMessageActivity_time),
				findViewById(R.id.tvMessageActivity_text),
				findViewById(R.id.tvMessageActivity_title),
				findViewById(R.id.tvMessageActivity_contacts),
				findViewById(R.id.tvMessageActivity_frequency),
				findViewById(R.id.tvMessageActivity_recurrence),
				mEtName, mEtText, mEtTitle, mEtContacts, mChbReminder, mChbActive);
		ComponentsUtils.setViewsSettings(root);
		super.onResume();
	}

	/**
	 * Stores the message and lets NotificationService reschedule, or shows why it can't and
	 * stays on the screen.
	 */
	private void save() {
		ArrayList<String> contacts = new ArrayList<String>();
		for (String contact : mEtContacts.getText().toString().split(",")) {
			contact = contact.trim();
			if (contact.length() > 0) {
				contacts.add(contact);
			}
		}
		String text = mEtText.getText().toString();
		if (contacts.isEmpty()) {
			Toast.makeText(this, R.string.msgMessageActivity_noContacts, Toast.LENGTH_SHORT).show();
			return;
		}
		if (text.trim().length() == 0) {
			Toast.makeText(this, R.string.msgMessageActivity_noText, Toast.LENGTH_SHORT).show();
			return;
		}
		// Commits a value typed into the pickers.
		mDpDate.clearFocus();
		mTpTime.clearFocus();
		String name = mEtName.getText().toString().trim();
		// An SMS has no subject; its name stands in, as for new holidays.
		String title = mIsEmail ? mEtTitle.getText().toString() : name;
		String date = DateUtil.convertCheckedDDMMIntoMMDD(mDpDate.getDayOfMonth() + "."
				+ (mDpDate.getMonth() + 1));
		DBController.saveMessage(this, mId, mTypeId, name, date, mDpDate.getYear(),
				mTpTime.getCurrentHour().intValue(), mTpTime.getCurrentMinute().intValue(), text,
				title, contacts.toArray(new String[contacts.size()]),
				mSpFrequency.getSelectedItemPosition(), mSpRecurrence.getSelectedItemPosition(),
				mChbReminder.isChecked(), mChbActive.isChecked());
		startService(new Intent(this, NotificationService.class));
		finish();
	}

	/**
	 * Spinner adapter over a string array whose shown item takes the font colour of the settings.
	 */
	private ArrayAdapter<CharSequence> createSpinnerAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, getResources().getTextArray(arrayId)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(getResources().getColor(
						GetPreferencesData.getTextColor(MessageActivity.this)));
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
