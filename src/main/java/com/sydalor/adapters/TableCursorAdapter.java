package com.sydalor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.utils.DateUtil;
import com.sydalor.utils.GetPreferencesData;

/**
 * Shows each cursor row as a horizontal row of TextViews, one per weighted column. The "date"
 * column ("MM.DD") is shown as DD.MM.
 */
public class TableCursorAdapter extends BaseAdapter {

	protected final Cursor mCursor;
	protected final Context mContext;
	protected final String[] mColumns;
	protected final float[] mWeights;

	/**
	 * @param columns
	 *            cursor columns; the first weights.length ones are shown
	 * @param weights
	 *            layout weight of each shown column
	 */
	public TableCursorAdapter(Cursor c, Context ctx, String[] columns, float[] weights) {
		mCursor = c;
		mContext = ctx;
		mColumns = columns;
		mWeights = weights;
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
	 * @return _id of the row
	 */
	@Override
	public long getItemId(int position) {
		mCursor.moveToPosition(position);
		return mCursor.getLong(mCursor.getColumnIndexOrThrow("_id"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (float weight : mWeights) {
				TextView tv = new TextView(mContext);
				tv.setLayoutParams(new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, weight));
				tv.setPadding(4, 4, 4, 4);
				row.addView(tv);
			}
		}
		mCursor.moveToPosition(position);
		int color = mContext.getResources().getColor(GetPreferencesData.getTextColor(mContext));
		for (int i = 0; i < mWeights.length; i++) {
			String value = mCursor.getString(mCursor.getColumnIndexOrThrow(mColumns[i]));
			if ("date".equals(mColumns[i])) {
				value = DateUtil.convertCheckedDDMMIntoMMDD(value);
			}
			TextView tv = (TextView) row.getChildAt(i);
			tv.setText(value);
			tv.setTextColor(color);
		}
		return row;
	}
}
