package com.sydalor.broadcasts;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydalor.controllers.DBController;
import com.sydalor.sevices.AnswerphoneService;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.values.PreferenceKey;
import com.sydalor.widgets.WidgetProvider;

/**
 * Receives the clicks on the widget's switches. The intent carries one extra whose key is the
 * preference to flip; the flip has the same effect as the box in MainPlannerActivity, then every
 * saved widget is redrawn.
 */
public class UpdatePreferencesBroadcast extends BroadcastReceiver {

	private static final String[] KEYS = {
			PreferenceKey.ACTION_PLANNER_KEY,
			PreferenceKey.ACTION_ANSWERPHONE_KEY,
			PreferenceKey.ACTION_FORWARDING_KEY };

	@Override
	public void onReceive(Context context, Intent intent) {
		for (String key : KEYS) {
			if (intent.hasExtra(key)) {
				switchPreference(context, key);
			}
		}

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for (int appWidgetId : PreferenceUtil.getIntegerArrayList(context, PreferenceKey.WIDGETS_IDS)) {
			WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	private void switchPreference(Context context, String key) {
		boolean on = !PreferenceUtil.getBoolean(context, key, false);
		PreferenceUtil.putBoolean(context, key, on);

		if (PreferenceKey.ACTION_PLANNER_KEY.equals(key)) {
			DBController.setGroupAction(context, on, 3);
		} else if (PreferenceKey.ACTION_ANSWERPHONE_KEY.equals(key)) {
			Intent answerphoneIntent = new Intent(context, AnswerphoneService.class);
			if (on) {
				context.startService(answerphoneIntent);
			} else {
				context.stopService(answerphoneIntent);
			}
		}
		// forwarding: the preference alone is read by ForwardingBroadcast
	}
}
