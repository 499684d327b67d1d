package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.R;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the comparing_list entries of one kind (extra is_emails: e-mail addresses, else phone
 * numbers), all ticked. OK returns in return_list the entries still ticked plus the comparing_list
 * entries of the other kind.
 */
public class DeletePickedContactsActivity extends Activity {

	private boolean mIsEmails;
	private ArrayList<String> mComparingList;
	private PickContactsActivity.CheckedListAdapter mAdapter;
	private TextView mTvTitle;

	/**
	 * Click handler of the OK button (android:onClick in the layout).
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnDeletePickedContactsActivity_ok:
			ArrayList<String> result = new ArrayList<String>();
			for (String value : mAdapter.getValues()) {
				if (mAdapter.isChecked(value)) {
					result.add(value);
				}
			}
			for (String entry : mComparingList) {
				entry = entry.trim();
				if (PickContactsActivity.isOfKind(entry, !mIsEmails)) {
					result.add(entry);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("return_list", result);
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
		setContentView(R.layout.ac_delete_picked_contacts_activity);

		mIsEmails = getIntent().getBooleanExtra("is_emails", false);
		mComparingList = getIntent().getStringArrayListExtra("comparing_list");
		mTvTitle = (TextView) findViewById(R.id.tvDeletePickedContactsActivity_title);

		// Each entry once, all ticked.
		ArrayList<String> values = new ArrayList<String>();
		Set<String> checked = new HashSet<String>();
		for (String entry : mComparingList) {
			entry = entry.trim();
			if (PickContactsActivity.isOfKind(entry, mIsEmails) && !values.contains(entry)) {
				values.add(entry);
				checked.add(entry);
			}
		}

		mAdapter = new PickContactsActivity.CheckedListAdapter(this, values, values, checked);
		ListView lvContacts = (ListView) findViewById(R.id.lvDeletePickedContactsActivity_contacts);
		lvContacts.setAdapter(mAdapter);
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.toggle(position);
			}
		});
	}

	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llDeletePickedContactsActivity_root);
		GetPreferencesData.setPreferences(this, root, mTvTitle);
		ComponentsUtils.setViewsSettings(root);
		// Redraws the rows with the current font colour.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
