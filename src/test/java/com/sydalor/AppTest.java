/*
 * Drives the app's entry screens under Robolectric and checks where each tap leads. The launcher
 * hands over to the hub and finishes. List rows and hub rows start their screens with the extras
 * that pick a message type. Header icons open the store page and settings and toggle the
 * answerphone service, while the check boxes flip a preference and the action flag of saved
 * messages. Each test builds its activities fresh and then reads the shadow's queue of started
 * activities or services, so each assertion takes the next intent in the order it was started. The
 * widget test checks that ids given to onUpdate are kept in a stored list and that onDeleted
 * removes them.
 */
package com.sydalor;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sydalor.activities.AnswerphoneActivity;
import com.sydalor.activities.CongratulationTypesActivity;
import com.sydalor.activities.CongratulationsActivity;
import com.sydalor.activities.CustomPreferencesActivity;
import com.sydalor.activities.FirstActivity;
import com.sydalor.activities.ForwardingActivity;
import com.sydalor.activities.MainPlannerActivity;
import com.sydalor.activities.MonthActivity;
import com.sydalor.activities.PlannerActivity;
import com.sydalor.controllers.DBController;
import com.sydalor.sevices.AnswerphoneService;
import com.sydalor.sevices.NotificationService;
import com.sydalor.utils.PreferenceUtil;
import com.sydalor.widgets.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, the main list's routing, the header icons, the options menus and the widget ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Robolectric gives each test a fresh application, which is the context for preferences and
	 * the database here.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherOpensTheHubAndCloses() {
		// setup() runs create, start and resume, and the launcher starts the hub and finishes
		// within them, so both facts can be read as soon as setup returns.
		Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MainPlannerActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void mainListRoutesByRow() {
		Activity types = Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get();
		// Runs whatever was posted to the main looper during setup before the list is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) types.findViewById(R.id.lvCongratulationTypesActivity_types);
		String[] expected = { MonthActivity.class.getName(), CongratulationsActivity.class.getName(),
				CongratulationsActivity.class.getName(), PlannerActivity.class.getName() };
		// Row position and type extra match: 0 opens MonthActivity, 1 and 2 open
		// CongratulationsActivity, and 3 opens PlannerActivity, each carrying its row number under
		// the key spelled "congatulation_type_id".
		for (int row = 0; row < 4; row++) {
			shadowOf(list).performItemClick(row);
			Intent next = shadowOf(types).getNextStartedActivity();
			assertEquals(expected[row], next.getComponent().getClassName());
			assertEquals(row, next.getIntExtra("congatulation_type_id", -1));
		}
	}

	@Test
	public void headerIconsStartStoreSettingsAndToggleTheAnswerphone() {
		Activity hub = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
		ShadowApplication shadowApp = shadowOf(app);
		// Drops services started during setup, so getNextStartedService below returns the one
		// started by the mail icon.
		shadowApp.clearStartedServices();

		hub.findViewById(R.id.shareImage).performClick();
		assertEquals("market://details?id=com.smsman",
				shadowOf(hub).getNextStartedActivity().getDataString());
		hub.findViewById(R.id.settingsImage).performClick();
		assertEquals(CustomPreferencesActivity.class.getName(),
				shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		View mail = hub.findViewById(R.id.mailImage);
		mail.performClick();
		// The default passed is the opposite of the expected value, so the assertion also fails if
		// the key was never written; the second click below flips it back and stops the service.
		assertTrue(PreferenceUtil.getBoolean(app, "action_answerphone_key", false));
		assertEquals(AnswerphoneService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
		mail.performClick();
		assertFalse(PreferenceUtil.getBoolean(app, "action_answerphone_key", true));
		assertEquals(AnswerphoneService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void hubRowsOpenTheirScreens() {
		Activity hub = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
		int[] rows = { R.id.llPlanner, R.id.llForwarding, R.id.llAnswerphone, R.id.llMailPlanner,
				R.id.llEvents };
		String[] screens = { PlannerActivity.class.getName(), ForwardingActivity.class.getName(),
				AnswerphoneActivity.class.getName(), PlannerActivity.class.getName(),
				CongratulationsActivity.class.getName() };
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(screens[i], next.getComponent().getClassName());
			// Only the two planner rows carry email_key: index 0 (SMS planner) must send false and
			// index 3 (mail planner) true, which is all that tells the same PlannerActivity apart.
			if (i == 0 || i == 3) {
				assertEquals(i == 3, next.getBooleanExtra("email_key", false));
			}
		}
	}

	/**
	 * Each box keeps its preference and switches its group of messages (planner 3, mail planner
	 * 4, events 2); a first launch with planned SMS ticks the planner.
	 */
	@Test
	public void hubBoxesSwitchTheirGroups() {
		// Type ids follow the test's comment: 3 is the SMS planner, 4 the mail planner, 2 the
		// events.
		int sms = plan(3);
		int mail = plan(4);
		int event = plan(2);
		Activity hub = Robolectric.buildActivity(MainPlannerActivity.class).setup().get();
		// With an SMS message planned, the first launch ticks the planner box and flags only the
		// SMS message; the mail message stays off.
		assertTrue(((CheckBox) hub.findViewById(R.id.cbPlanner)).isChecked());
		assertTrue(DBController.readMessageModel(app, sms).isAction());
		assertFalse(DBController.readMessageModel(app, mail).isAction());

		ShadowApplication shadowApp = shadowOf(app);
		shadowApp.clearStartedServices();
		// Ticking the mail box writes its preference, flags the mail message and starts
		// NotificationService.
		hub.findViewById(R.id.cbMailPlanner).performClick();
		assertTrue(PreferenceUtil.getBoolean(app, "action_mail_planner_key", false));
		assertTrue(DBController.readMessageModel(app, mail).isAction());
		assertEquals(NotificationService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
		hub.findViewById(R.id.cbEvents).performClick();
		assertTrue(DBController.readMessageModel(app, event).isAction());
		// The planner box was ticked at launch, so this click clears it, and the SMS message's
		// flag goes off with it.
		hub.findViewById(R.id.cbPlanner).performClick();
		assertFalse(PreferenceUtil.getBoolean(app, "action_planner_key", true));
		assertFalse(DBController.readMessageModel(app, sms).isAction());
	}

	/**
	 * Saves a new message (id -1) of the given type for 31 December 2099 at 09:00, with the date
	 * given as MM.dd, to one number, and returns its id.
	 */
	private int plan(int typeId) {
		return DBController.saveMessage(app, -1, typeId, "plan", "12.31", 2099, 9, 0, "text",
				"title", new String[] { "5551234" }, 8, 0, false, false);
	}

	/**
	 * Every screen with the shared options menu: item ids 0 to 7 start their intents.
	 */
	@Test
	public void menuItemsStartTheirIntents() {
		// Expected results for item ids 0 to 7 in order, written as describe() renders them: a
		// data string, a class name, or "chooser" plus what the wrapped intent holds.
		List<String> expected = Arrays.asList(
				"market://search?q=pub:Example+Publisher",
				"market://details?id=com.smsman",
				"https://twitter.com/example_developer",
				"market://details?id=com.sydalor",
				"chooser " + Intent.ACTION_SEND,
				"http://www.google.com/gwt/x?source=wax&u=http://developer.example/i/ismsmanpro.htm&ei=nqpHUZmEJ8jm_Aar_oGYAw&wsc=fa&whp=3Atop",
				CustomPreferencesActivity.class.getName(),
				"chooser " + Intent.EXTRA_EMAIL);
		// The list and planner screens are given type 1 here so they can be built.
		Intent withType = new Intent().putExtra("congatulation_type_id", 1);
		Activity[] screens = {
				Robolectric.buildActivity(MainPlannerActivity.class).setup().get(),
				Robolectric.buildActivity(CongratulationTypesActivity.class).setup().get(),
				Robolectric.buildActivity(CongratulationsActivity.class, withType).setup().get(),
				Robolectric.buildActivity(PlannerActivity.class, withType).setup().get(),
				Robolectric.buildActivity(AnswerphoneActivity.class).setup().get(),
				Robolectric.buildActivity(ForwardingActivity.class).setup().get() };
		// The assertion message is the screen's simple name, so a failure names the screen whose
		// menu differs.
		for (Activity screen : screens) {
			List<String> started = new ArrayList<String>();
			for (int id = 0; id < 8; id++) {
				// The next started intent is read right after each click, so its place in started
				// matches the item id.
				shadowOf(screen).clickMenuItem(id);
				started.add(describe(shadowOf(screen).getNextStartedActivity()));
			}
			assertEquals(screen.getClass().getSimpleName(), expected, started);
		}
	}

	/**
	 * Reduces an intent to a comparable string: a chooser gives "chooser " plus EXTRA_EMAIL when
	 * the wrapped intent has an email extra, or else its action, for example "chooser
	 * android.intent.action.SEND"; an explicit intent gives its class name; otherwise the data
	 * string.
	 */
	private static String describe(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser " + (inner.hasExtra(Intent.EXTRA_EMAIL) ? Intent.EXTRA_EMAIL
					: inner.getAction());
		}
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getDataString();
	}

	@Test
	public void widgetIdsAreKeptOnUpdateAndDelete() {
		WidgetProvider provider = new WidgetProvider();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Creates two widget ids bound to the provider's layout.
		int[] ids = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.widget, 2);
		provider.onUpdate(app, manager, ids);
		// Updating ids[1] a second time leaves the stored list as [ids[0], ids[1]], so a repeated
		// id is not added again.
		provider.onUpdate(app, manager, new int[] { ids[1] });
		assertEquals(Arrays.asList(ids[0], ids[1]),
				PreferenceUtil.getIntegerArrayList(app, "smsplan2_widgets_ids"));
		// Deleting ids[0] leaves only ids[1], so removal takes only the ids it is given.
		provider.onDeleted(app, new int[] { ids[0] });
		assertEquals(Arrays.asList(ids[1]),
				PreferenceUtil.getIntegerArrayList(app, "smsplan2_widgets_ids"));
	}
}
