package com.sydalor.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.R;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.StringUtil;
import com.sydalor.views.MyCheckBoxView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the phone numbers (extra email_key false) or the e-mail addresses (true) of the contacts,
 * each with a check box. Entries of the extra comparing_list start ticked. OK returns the ticked
 * entries plus the comparing_list entries of the other kind in return_list, and return_groups_list
 * as it came.
 */
public class PickContactsActivity extends Activity {

	private boolean mIsEmails;
	private ArrayList<String> mComparingList;
	private CheckedListAdapter mAdapter;
	private TextView mTvTitle;

	/**
	 * Click handler of the OK button (android:onClick in the layout).
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnPickContactsActivity_ok:
			ArrayList<String> result = new ArrayList<String>();
			for (String value : mAdapter.getValues()) {
				if (mAdapter.isChecked(value) && !result.contains(value)) {
					result.add(value);
				}
			}
			for (String entry : mComparingList) {
				entry = entry.trim();
				if (isOfKind(entry, !mIsEmails)) {
					result.add(entry);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("return_list", result);
			intent.putStringArrayListExtra("return_groups_list",
					getIntent().getStringArrayListExtra("return_groups_list"));
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_pick_contacts_activity);

		mIsEmails = isEmails();
		mComparingList = getIntent().getStringArrayListExtra("comparing_list");
		mTvTitle = (TextView) findViewById(R.id.tvPickContactsActivity_title);
		mTvTitle.setText(mIsEmails ? R.string.tvPickContactsActivity_emails
				: R.string.tvPickContactsActivity_numbers);

		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		readContacts(labels, values);

		// Entries picked before start ticked; those no contact has are listed too, so that they
		// can be unticked.
		Set<String> checked = new HashSet<String>();
		for (String entry : mComparingList) {
			entry = entry.trim();
			if (isOfKind(entry, mIsEmails)) {
				checked.add(entry);
				if (!values.contains(entry)) {
					labels.add(entry);
					values.add(entry);
				}
			}
		}

		mAdapter = new CheckedListAdapter(this, labels, values, checked);
		ListView lvContacts = (ListView) findViewById(R.id.lvPickContactsActivity_contacts);
		lvContacts.setAdapter(mAdapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.toggle(position);
			}
		});
	}

	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llPickContactsActivity_root);
		GetPreferencesData.setPreferences(this, root, mTvTitle);
		ComponentsUtils.setViewsSettings(root);
		// Redraws the rows with the current font colour.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * @return true to list e-mail addresses, false for phone numbers
	 */
	protected boolean isEmails() {
		return getIntent().getBooleanExtra("email_key", false);
	}

	/**
	 * Fills labels ("name\nvalue") and values with the contacts' numbers or e-mail addresses of
	 * the kind shown. Numbers lose spaces, dashes and brackets, as ForwardingActivity shows them.
	 */
	protected void readContacts(List<String> labels, List<String> values) {
		Uri uri = mIsEmails ? Email.CONTENT_URI : Phone.CONTENT_URI;
		String valueColumn = mIsEmails ? Email.ADDRESS : Phone.NUMBER;
		Cursor c = getContentResolver().query(uri,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, valueColumn }, null, null,
				ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				String name = c.getString(0);
				String value = c.getString(1);
				if (value == null) {
					continue;
				}
				value = value.trim();
				if (!mIsEmails) {
					value = value.replace(" ", "").replace("-", "").replace("(", "")
							.replace(")", "");
				}
				if (isOfKind(value, mIsEmails)) {
					labels.add(name == null ? value : name + "\n" + value);
					values.add(value);
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * @return true when entry is an e-mail address (email true) or a phone number (email false)
	 */
	private static boolean isOfKind(String entry, boolean email) {
		return email ? StringUtil.isEmail(entry) : StringUtil.isTelNumber(entry);
	}

	/**
	 * Rows of a text and a MyCheckBoxView. The ticked state is kept per value, so rows showing
	 * the same value tick together.
	 */
	private static class CheckedListAdapter extends BaseAdapter {
		private final Context mContext;
		private final List<String> mLabels;
		private final List<String> mValues;
		private final Set<String> mChecked;

		CheckedListAdapter(Context ctx, List<String> labels, List<String> values, Set<String> checked) {
			mContext = ctx;
			mLabels = labels;
			mValues = values;
			mChecked = checked;
		}

		List<String> getValues() {
			return mValues;
		}

		boolean isChecked(String value) {
			return mChecked.contains(value);
		}

		void toggle(int position) {
			String value = mValues.get(position);
			if (!mChecked.remove(value)) {
				mChecked.add(value);
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return mValues.size();
		}

		public Object getItem(int position) {
			return mValues.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(mContext).inflate(R.layout.item_checked_contact, parent,
						false);
			}
			TextView text = (TextView) row.findViewById(R.id.tvCheckedContact_text);
			text.setText(mLabels.get(position));
			text.setTextColor(mContext.getResources().getColor(
					GetPreferencesData.getTextColor(mContext)));
			MyCheckBoxView check = (MyCheckBoxView) row.findViewById(R.id.chbCheckedContact);
			check.setChecked(mChecked.contains(mValues.get(position)));
			return row;
		}
	}
}
