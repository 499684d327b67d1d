/*
 * Main hub screen with five feature rows, each pairing a clickable row that opens that feature's
 * screen and a checkbox that turns the feature on or off. Checkbox state is stored as booleans
 * through PreferenceUtil and read back in onCreate. A toggle can also change a DBController group
 * action or start/stop AnswerphoneService. Any toggle, and the back key, redraws every home-screen
 * widget whose id is stored in preferences. An options menu sends users to sharing, rating, help,
 * settings and similar actions by numeric item id.
 */
package com.sydalor.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.R;
import com.sydalor.controllers.DBController;
import com.sydalor.sevices.AnswerphoneService;
import com.sydalor.sevices.StartObserversService;
import com.sydalor.utils.ComponentsUtils;
import com.sydalor.utils.GetPreferencesData;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.widgets.WidgetProvider;

import java.util.ArrayList;

public class MainPlannerActivity extends Activity {
    private static final String TAG = null;

    /**
     * Intent extra read by PlannerActivity: the planner row sends false and the mail planner row
     * sends true, so one activity serves both rows.
     */
    public static final String EMAIL_KEY = "email_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_main_planner_activity);

        // Sent on every creation of this screen, not only the first, so the observer service gets
        // a start command each time the hub opens.
        Intent observersIntent = new Intent(this, StartObserversService.class);
        startService(observersIntent);

        RowOnClickListener clickListener = new RowOnClickListener();
        findViewById(R.id.llPlanner).setOnClickListener(clickListener);
        findViewById(R.id.llForwarding).setOnClickListener(clickListener);
        findViewById(R.id.llAnswerphone).setOnClickListener(clickListener);
        findViewById(R.id.llMailPlanner).setOnClickListener(clickListener);
        findViewById(R.id.llEvents).setOnClickListener(clickListener);

        // One shared listener for all five boxes; it tells them apart by view id.
        BoxOnChangeListener boxChangeListener = new BoxOnChangeListener();

        CheckBox cbPlanner = (CheckBox) findViewById(R.id.cbPlanner);
        CheckBox cbForwarding = (CheckBox) findViewById(R.id.cbForwarding);
        CheckBox cbAnswerphone = (CheckBox) findViewById(R.id.cbAnswerphone);
        CheckBox cbMailPlanner = (CheckBox) findViewById(R.id.cbMailPlanner);
        CheckBox cbEvents = (CheckBox) findViewById(R.id.cbEvents);

        cbPlanner.setOnCheckedChangeListener(boxChangeListener);
        cbForwarding.setOnCheckedChangeListener(boxChangeListener);
        cbAnswerphone.setOnCheckedChangeListener(boxChangeListener);
        cbMailPlanner.setOnCheckedChangeListener(boxChangeListener);
        cbEvents.setOnCheckedChangeListener(boxChangeListener);

        // A missing flag reads as true, so a fresh install counts as a first launch. The flag is
        // cleared at once, so this runs only once. Example: the database already holds 5 messages,
        // so action_planner_key becomes true and cbPlanner is restored as checked below.
        if (PreferenceUtil.getBoolean(getBaseContext(), "first_launch_key", true)) {
            PreferenceUtil.putBoolean(getBaseContext(), "first_launch_key", false);
            if (DBController.readMessageCount(getApplicationContext()) != 0) {
                PreferenceUtil.putBoolean(getBaseContext(), "action_planner_key", true);
            }
        }

        // Listeners were attached above, before these restores. Any restored value that changes a
        // box's current state runs onCheckedChanged, which rewrites the same preference, repeats
        // the DB or service side effect and refreshes widgets.
        cbPlanner.setChecked(PreferenceUtil.getBoolean(getBaseContext(), "action_planner_key", false));
        cbMailPlanner.setChecked(PreferenceUtil.getBoolean(getBaseContext(), "action_mail_planner_key", false));
        cbForwarding.setChecked(PreferenceUtil.getBoolean(getBaseContext(), "action_forwarding_key", false));
        cbAnswerphone.setChecked(PreferenceUtil.getBoolean(getBaseContext(), "action_answerphone_key", false));
        cbEvents.setChecked(PreferenceUtil.getBoolean(getBaseContext(), "action_events_key", false));
    }

    @Override
    protected void onResume() {
        // Runs on every resume rather than once in onCreate, so the layout and labels are styled
        // again each time the screen comes back to the front.
        LinearLayout llMainPlannerActivity = (LinearLayout) findViewById(R.id.llMainPlannerActivity);

        TextView tvActivate = (TextView) findViewById(R.id.tvActivate);
        TextView tvPlanner = (TextView) findViewById(R.id.tvPlanner);
        TextView tvTextView1 = (TextView) findViewById(R.id.textView1);
        TextView tvForwarding = (TextView) findViewById(R.id.tvForwarding);
        TextView tvAnswerphone = (TextView) findViewById(R.id.tvAnswerphone);
        TextView tvMailPlanner = (TextView) findViewById(R.id.tvMailPlanner);
        TextView tvEvents = (TextView) findViewById(R.id.tvEvents);


        GetPreferencesData.setPreferences(this, llMainPlannerActivity, tvActivate, tvTextView1, tvPlanner, tvForwarding, tvAnswerphone, tvMailPlanner, tvEvents);
        ComponentsUtils.setViewsSettings(llMainPlannerActivity);
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The string array needs at least eight entries. Array index and item id differ for two
        // entries: index 2 gets id 7 and index 7 gets id 2. Because order equals id, the menu
        // shows index 0, 1, 7 (Twitter), 3, 4, 5, 6 and then 2.
        String[] menuArray = getResources().getStringArray(R.array.menuCongratulationTypesActivity_buttonMenu);

        menu.add(Menu.NONE, 0, 0, menuArray[0]).setIcon(android.R.drawable.ic_menu_myplaces);
        menu.add(Menu.NONE, 1, 1, menuArray[1]).setIcon(android.R.drawable.ic_menu_upload);
        menu.add(Menu.NONE, 7, 7, menuArray[2]).setIcon(android.R.drawable.ic_menu_help);
        menu.add(Menu.NONE, 3, 3, menuArray[3]).setIcon(android.R.drawable.star_big_off);
        menu.add(Menu.NONE, 4, 4, menuArray[4]).setIcon(android.R.drawable.ic_menu_share);
        menu.add(Menu.NONE, 5, 5, menuArray[5]).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(Menu.NONE, 6, 6, menuArray[6]).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(Menu.NONE, 2, 2, menuArray[7]).setIcon(R.drawable.twitter);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Widgets are redrawn before the default back handling closes the screen. Returning the
        // superclass result keeps normal back behaviour.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                updateWidget(getBaseContext());
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These ids must match the ids given in onCreateOptionsMenu, e.g. id 7 comes from array
        // index 2 and opens the email action.
        switch (item.getItemId()) {
            case 0:
                ComponentsUtils.otherApp(this);
                break;
            case 1:
                ComponentsUtils.upgrade(this);
                break;
            case 2:
                ComponentsUtils.startTwitter(this);
                break;
            case 3:
                try {
                    String appPackageName = getPackageName();
                    // Opens the store listing for this app's own package. If nothing can handle
                    // the market scheme, startActivity throws; the catch logs it and the menu
                    // keeps working.
                    Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    // NO_HISTORY keeps the store screen out of the back stack once the user leaves
                    // it.
                    rateApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(rateApp);
                }catch (Exception e){
                    Log.v(TAG,"Cannot open ActionView to paste rate.", e);
                }
                break;
            case 4:
                ComponentsUtils.share(this);
                break;
            case 5:
                ComponentsUtils.startInstruction(this);
                break;
            case 6:
                ComponentsUtils.startSettings(this);
                break;
            case 7:
                ComponentsUtils.emailUs(this);
                break;
        }
        // Always returns the superclass result, even when a case above handled the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves each box's state under its own key first, then applies that feature's side effect.
     */
    private class BoxOnChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.cbPlanner:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_planner_key", isChecked);
                    // Group ids used here: 3 for planner, 4 for mail planner, 2 for events.
                    // Forwarding only changes its preference.
                    DBController.setGroupAction(getBaseContext(), isChecked, 3);
                    break;
                case R.id.cbForwarding:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_forwarding_key", isChecked);
                    break;
                case R.id.cbAnswerphone:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_answerphone_key", isChecked);
                    // A checked box starts the service and an unchecked one stops it. Because
                    // restores in onCreate also trigger this, a saved true starts the service
                    // again whenever the box changes to checked.
                    Intent answerphoneIntent = new Intent(getApplicationContext(), AnswerphoneService.class);
                    if (isChecked) {
                        getApplicationContext().startService(answerphoneIntent);
                    } else {
                        getApplicationContext().stopService(answerphoneIntent);
                    }
                    break;
                case R.id.cbMailPlanner:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_mail_planner_key", isChecked);
                    DBController.setGroupAction(getBaseContext(), isChecked, 4);
                    break;
                case R.id.cbEvents:
                    PreferenceUtil.putBoolean(getBaseContext(), "action_events_key", isChecked);
                    DBController.setGroupAction(getBaseContext(), isChecked, 2);
                    break;
            }
            // Runs after every case, including ids not matched above, so widgets show the new
            // state right away.
            updateWidget(compoundButton.getContext());
        }
    }

    /**
     * Redraws each widget id saved under smsplan2_widgets_ids through WidgetProvider. With an
     * empty list nothing is drawn and the activity result is left unchanged.
     */
    private void updateWidget(Context context) {
        ArrayList<Integer> intDataList = PreferenceUtil.getIntegerArrayList(context, "smsplan2_widgets_ids");
        for (int appWidgetId : intDataList) {
            // Getting an instance of widget manager and update it
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Called once per widget, so with several ids only the last id remains as the activity
            // result.
            setResult(RESULT_OK, resultValue);
        }
    }

    /**
     * Opens the screen for the tapped row. Planner and mail planner differ only by the EMAIL_KEY
     * extra.
     */
    private class RowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.llPlanner:
                    intent = new Intent(view.getContext(), PlannerActivity.class);
                    intent.putExtra(EMAIL_KEY, false);
                    startActivity(intent);
                    break;
                case R.id.llForwarding:
                    intent = new Intent(view.getContext(), ForwardingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llAnswerphone:
                    intent = new Intent(view.getContext(), AnswerphoneActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llMailPlanner:
                    intent = new Intent(view.getContext(), PlannerActivity.class);
                    intent.putExtra(EMAIL_KEY, true);
                    startActivity(intent);
                    break;
                case R.id.llEvents:
                    intent = new Intent(view.getContext(), CongratulationsActivity.class);
                    // Type id 2 matches the group id the events checkbox passes to setGroupAction.
                    // The title comes from the same string resource as the events label.
                    intent.putExtra("congatulation_type_id", 2);
                    intent.putExtra("type_name", getResources().getString(R.string.tvEvents));
                    startActivity(intent);
                    break;
            }
        }
    }
}
