package com.sydalor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydalor.views.MyCheckBoxView;

/**
 * As {@link TableCursorAdapter}, plus the column after the weighted ones (the "action" flag)
 * shown as a check box at the end of the row, checked when it is 1.
 */
public class TableCheckedCursorAdapter extends TableCursorAdapter {

	/**
	 * @param columns
	 *            cursor columns: weights.length shown as text, then the check box column
	 */
	public TableCheckedCursorAdapter(Cursor c, Context ctx, String[] columns, float[] weights) {
		super(c, ctx, columns, weights);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
		MyCheckBoxView checkBox;
		if (convertView == null) {
			checkBox = new MyCheckBoxView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			checkBox.setLayoutParams(params);
			row.addView(checkBox);
		} else {
			checkBox = (MyCheckBoxView) row.getChildAt(mWeights.length);
		}
		checkBox.setChecked(mCursor.getInt(mCursor
				.getColumnIndexOrThrow(mColumns[mWeights.length])) == 1);
		return row;
	}
}
