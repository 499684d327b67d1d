package com.sydalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.R;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;

/**
 * Shows the twelve months of the holiday catalogue and a search field. A month opens
 * CongratulationsActivity for that month; the search button opens it in search mode.
 */
public class MonthActivity extends Activity {

	private TextView mTvTitle;
	private EditText mEtSearch;
	private ArrayAdapter<String> mAdapter;

	/**
	 * Click handler of the search button (android:onClick in the layout). An empty word is
	 * passed on as it is: the search then lists every catalogue holiday.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnMonthActivity_search:
			Intent intent = new Intent();
			intent.setClass(this, CongratulationsActivity.class);
			intent.setAction(CongratulationsActivity.ACTION_SERCH_HOLIDAY);
			intent.putExtra("congatulation_type_id", 0);
			intent.putExtra("holiday_search", mEtSearch.getText().toString().trim());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_month_activity);

		mTvTitle = (TextView) findViewById(R.id.tvMonthActivity_title);
		mTvTitle.setText(getIntent().getCharSequenceExtra("type_name"));
		mEtSearch = (EditText) findViewById(R.id.etMonthActivity_search);

		final String[] months = getResources().getStringArray(R.array.lvMonthActivity_months);
		// The rows take the font colour of the settings, so they stay readable on the chosen
		// background.
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, months) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(getResources().getColor(
						GetPreferencesData.getTextColor(MonthActivity.this)));
				return row;
			}
		};
		ListView lvMonths = (ListView) findViewById(R.id.lvMonthActivity_months);
		lvMonths.setAdapter(mAdapter);
		lvMonths.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MonthActivity.this, CongratulationsActivity.class);
				intent.putExtra("congatulation_type_id",
						getIntent().getIntExtra("congatulation_type_id", 0));
				intent.putExtra("month_id", position);
				intent.putExtra("type_name", months[position]);
				startActivity(intent);
			}
		});
	}

	/**
	 * Settings may have changed on another screen, so they are applied on every resume.
	 */
	@Override
	protected void onResume() {
		LinearLayout root = (LinearLayout) findViewById(R.id.llMonthActivity_root);
		GetPreferencesData.setPreferences(this, root, mTvTitle, mEtSearch);
		ComponentsUtils.setViewsSettings(root);
		// Redraws the rows with the current font colour.
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
}
