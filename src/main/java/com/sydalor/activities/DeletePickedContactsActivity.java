package com.sydalor.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.sydalor.R;

import java.util.List;

/**
 * Lists the comparing_list entries of one kind (extra is_emails: e-mail addresses, else phone
 * numbers), all ticked. OK returns in return_list the entries still ticked plus the comparing_list
 * entries of the other kind.
 */
public class DeletePickedContactsActivity extends PickContactsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tvPickContactsActivity_title))
				.setText(R.string.tvDeletePickedContactsActivity_title);
	}

	@Override
	protected boolean isEmails() {
		return getIntent().getBooleanExtra("is_emails", false);
	}

	/**
	 * Only the picked entries are listed, not the contacts.
	 */
	@Override
	protected void readContacts(List<String> labels, List<String> values) {
	}
}
