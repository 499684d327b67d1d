package com.sydalor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.utils.ContactsUtil;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.StringUtil;

/**
 * Shows the planner rows (one per recipient of a message): when, to whom and the text.
 */
public class PlannerAdapter extends BaseAdapter {

	private final Context mContext;
	private final Cursor mCursor;

	/**
	 * @param c
	 *            rows of DBController.selectEntriesFor...
	 * @param forHistory
	 *            true for sent messages; the rows look the same in both modes
	 */
	public PlannerAdapter(Context ctx, Cursor c, boolean forHistory) {
		mContext = ctx;
		mCursor = c;
	}

	@Override
	public int getCount() {
		return mCursor.getCount();
	}

	/**
	 * @return the cursor, moved to that position
	 */
	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		return mCursor;
	}

	/**
	 * @return message_id of the row, the _id of its message
	 */
	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(mCursor.getColumnIndexOrThrow("message_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(4, 4, 4, 4);
			for (int i = 0; i < 3; i++) {
				row.addView(new TextView(mContext));
			}
		}
		mCursor.moveToPosition(position);

		// "yyyy.MM.dd HH:mm" shown as "DD.MM.yyyy HH:mm"
		String time = mCursor.getString(mCursor.getColumnIndexOrThrow("message_time"));
		String when = time.substring(8, 10) + "." + time.substring(5, 7) + "."
				+ time.substring(0, 4) + time.substring(10);

		String contact = mCursor.getString(mCursor.getColumnIndexOrThrow("contact"));
		String to;
		if (StringUtil.isEmail(contact)) {
			to = ContactsUtil.getEmailDistplayName(mContext, contact, "data1");
		} else {
			to = ContactsUtil.getContactDistplayName(mContext, contact, "data1");
		}

		String text = mCursor.getString(mCursor.getColumnIndexOrThrow("message_text"));

		int color = mContext.getResources().getColor(GetPreferencesData.getTextColor(mContext));
		String[] values = new String[] { when, to, text };
		for (int i = 0; i < values.length; i++) {
			TextView tv = (TextView) row.getChildAt(i);
			tv.setText(values[i]);
			tv.setTextColor(color);
		}
		return row;
	}
}
