/*
 * Builds and refreshes a home-screen widget with an app-launch image and three toggle images for
 * the planner, answerphone and forwarding switches. onUpdate adds each widget id to a list stored
 * in shared preferences under WIDGETS_IDS and redraws the widget through updateAppWidget, while
 * onDeleted takes ids out of that same list. Each toggle image sends a broadcast to
 * UpdatePreferencesBroadcast carrying its own preference key as an extra, and its picture follows
 * the boolean stored under that key. onEnabled and onDisabled turn the provider component on or
 * off in the package manager.
 */
package com.sydalor.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.sydalor.R;
import com.sydalor.activities.FirstActivity;
import com.sydalor.broadcasts.UpdatePreferencesBroadcast;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.values.PreferenceKey;

import java.util.ArrayList;

public class WidgetProvider extends AppWidgetProvider {

	private static final String TAG = WidgetProvider.class.getSimpleName();

	/**
	 * This method is being called whenever Widgets are deleted. Removes their ids from the saved
	 * widgets ids.
	 * 
	 * @param {@inheritDoc}
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		ArrayList<Integer> savedWidgetsIds = PreferenceUtil.getIntegerArrayList(context,
				PreferenceKey.WIDGETS_IDS);

		// Ids that were never saved are skipped by the contains check, so deleting an unknown
		// widget leaves the list unchanged.
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			if (savedWidgetsIds.contains(appWidgetId)) {
				// Integer.valueOf makes the remove(Object) overload apply; with a plain int, a
				// widget id of 42 would remove the element at index 42 instead.
				savedWidgetsIds.remove(Integer.valueOf(appWidgetId));
			}
		}

		// The list is written back even when nothing was removed.
		PreferenceUtil.putList(context, PreferenceKey.WIDGETS_IDS, savedWidgetsIds);
	}

	/**
	 * This method is being called whenever Widget is fully removed from running state.
	 * 
	 * @param {@inheritDoc}
	 */
	@Override
	public void onDisabled(Context context) {
		PackageManager pm = context.getPackageManager();
		// DONT_KILL_APP keeps the app process running while the component state changes.
		pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
				".widgets.WidgetProvider"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * This method is being called whenever Widget is being placed in running state.
	 * 
	 * @param {@inheritDoc}
	 */
	@Override
	public void onEnabled(Context context) {
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(context.getPackageName(),
				".widgets.WidgetProvider"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * This method is being called whenever Widget refreshes itself occasionally. It is being called
	 * only if widget is currently being registered in system.
	 * 
	 * @param {@inheritDoc}
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManeger, int[] appWidgetIds) {

		ArrayList<Integer> savedWidgetsIds = PreferenceUtil.getIntegerArrayList(context,
				PreferenceKey.WIDGETS_IDS);

		// The contains check keeps each id in the list once, however often the system calls
		// onUpdate.
		for (int appWidgetId : appWidgetIds) {

			// Populate Saved Widgets Ids:
			if (!savedWidgetsIds.contains(appWidgetId)) {
				savedWidgetsIds.add(appWidgetId);
			}

			// Every id passed in is redrawn, whether it was just added or was already saved.
			updateAppWidget(context, appWidgetManeger, appWidgetId);
		}

		// Save obtained Data:
		PreferenceUtil.putList(context, PreferenceKey.WIDGETS_IDS, savedWidgetsIds);

	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManeger,
			int appWidgetId) {

		// A new RemoteViews is built on each call, so every image and click target has to be set
		// again before it is pushed.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		// Fill Data:
		initAppView(context, views);
		initPlannerView(context, views);
		initAnswerPhoneView(context, views);
		initForwardingView(context, views);

		appWidgetManeger.updateAppWidget(appWidgetId, views);

	}

	private static void initAppView(Context context, RemoteViews views) {
		Intent defineIntent = new Intent(context, FirstActivity.class);
		// Tapping the app image opens FirstActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imApp, pendingIntent);
	}

	private static void initPlannerView(Context context, RemoteViews views) {
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_PLANNER_KEY, true);
		// The three toggle broadcasts use request codes 0, 1 and 2. Android treats pending intents
		// that differ only in their extras as the same intent, so distinct codes are what keep
		// each toggle's own extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imSwitchPlanner, pendingIntent);

		Bitmap bitmap;

		// A missing preference counts as false, so the off image is shown until the switch has
		// been saved as on.
		if (PreferenceUtil.getBoolean(context, PreferenceKey.ACTION_PLANNER_KEY, false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_manager_on);

		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_manager_off);
		}

		// RemoteViews calls the named method setImageBitmap on the target view by name, so the
		// string must match an ImageView method exactly.
		views.setBitmap(R.id.imSwitchPlanner, "setImageBitmap", bitmap);
	}

	private static void initAnswerPhoneView(Context context, RemoteViews views) {
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_ANSWERPHONE_KEY, true);
		// Request code 1 keeps this pending intent separate from the planner toggle's, which uses
		// code 0.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, defineIntent, 0);

		views.setOnClickPendingIntent(R.id.imSwitchAnswerPhone, pendingIntent);
		Bitmap bitmap;

		if (PreferenceUtil.getBoolean(context, PreferenceKey.ACTION_ANSWERPHONE_KEY, false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_answer_on);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_answer_off);
		}
		views.setBitmap(R.id.imSwitchAnswerPhone, "setImageBitmap", bitmap);
	}

	private static void initForwardingView(Context context, RemoteViews views) {
		Intent defineIntent = new Intent(context, UpdatePreferencesBroadcast.class);
		defineIntent.putExtra(PreferenceKey.ACTION_FORWARDING_KEY, true);
		// Request code 2 keeps this pending intent separate from the other two toggles, which use
		// codes 0 and 1.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, defineIntent, 0);
		views.setOnClickPendingIntent(R.id.imSwitchForwarding, pendingIntent);

		Bitmap bitmap;

		if (PreferenceUtil.getBoolean(context, PreferenceKey.ACTION_FORWARDING_KEY, false)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_forwarding_on);
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_widget_forwarding_off);
		}
		views.setBitmap(R.id.imSwitchForwarding, "setImageBitmap", bitmap);

	}

}
