/*
 * Exercises the holiday catalogue through MonthActivity and CongratulationsActivity. A month tap
 * or a search opens the list with its extras, and each list is checked by rendering the adapter's
 * rows as "name DD.MM". Catalogue holidays are type 0. Type 1 holds the selected holidays: the
 * description's button or a confirmed long press adds one, and a confirmed long press on the
 * selected list removes it together with its alarms. Helpers build the intents the types screen
 * would send and idle the main looper after setup and around dialog clicks, so posted loading and
 * dialog handling have run before anything is asserted.
 */
package com.sydalor;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.activities.CongratulationsActivity;
import com.sydalor.activities.HolidayDescriptionActivity;
import com.sydalor.activities.MonthActivity;
import com.sydalor.controllers.DBController;
import com.sydalor.sevices.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The holiday calendar: months, search, descriptions and the selected holidays.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void marchTapListsMarchHolidays() {
		// Starts the month screen with the extras the types screen sends for its catalogue row.
		Activity months = Robolectric.buildActivity(MonthActivity.class, catalogue()).setup().get();
		idle();
		ListView list = (ListView) months.findViewById(R.id.lvMonthActivity_months);
		// Months are zero-based, so position 2 is March, and the started intent carries month_id
		// 2; starting it lists the March holidays in day order.
		shadowOf(list).performItemClick(2);
		Intent next = shadowOf(months).getNextStartedActivity();
		assertEquals(CongratulationsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("month_id", -1));
		assertEquals(Arrays.asList("St David's Day 01.03", "International Women's Day 08.03",
				"St Patrick's Day 17.03"), rows(start(next)));
	}

	@Test
	public void searchByWordOrDateAndLiveTyping() {
		Activity months = Robolectric.buildActivity(MonthActivity.class, catalogue()).setup().get();
		((EditText) months.findViewById(R.id.etMonthActivity_search)).setText(" vaLENtine ");
		// The search button trims the field, so " vaLENtine " is sent as "vaLENtine", and its
		// match on Valentine's Day shows the lookup ignores case.
		months.findViewById(R.id.btnMonthActivity_search).performClick();
		Intent search = shadowOf(months).getNextStartedActivity();
		assertEquals(CongratulationsActivity.ACTION_SERCH_HOLIDAY, search.getAction());
		assertEquals("vaLENtine", search.getStringExtra("holiday_search"));
		assertEquals(Arrays.asList("Valentine's Day 14.02"), rows(start(search)));

		// A DD.MM string searches by date and finds the holiday on that day.
		Activity byDate = start(search("25.12"));
		assertEquals(Arrays.asList("Christmas Day 25.12"), rows(byDate));

		EditText field = (EditText) byDate.findViewById(R.id.etCongratulationsActivity_search);
		// Typing in the list's own search field refilters at once, with no button press.
		field.append("PATRICK");
		assertEquals(Arrays.asList("St Patrick's Day 17.03"), rows(byDate));
		field.getText().delete(0, field.length());
		// Emptying the field shows every catalogue row again, 32 in this data set.
		assertEquals("cleared field lists the whole catalogue", 32, rows(byDate).size());
	}

	@Test
	public void descriptionAndLongPressAddToSelected() {
		// Type 0 with a month_id opens March directly, without going through MonthActivity.
		Intent march = new Intent(app, CongratulationsActivity.class)
				.putExtra("congatulation_type_id", 0).putExtra("month_id", 2);
		Activity list = start(march);
		ListView lv = listOf(list);
		// Row 1 of March is International Women's Day, and tapping it opens its description.
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(HolidayDescriptionActivity.class.getName(), open.getComponent().getClassName());

		Activity description = Robolectric.buildActivity(HolidayDescriptionActivity.class, open)
				.setup().get();
		assertEquals("International Women's Day", text(description,
				R.id.tvHolidayDescriptionActivity_holidayName));
		// The description text is a tab and the DD.MM date, a blank line, and then the
		// description.
		assertEquals("\t 08.03\n\nWorldwide day celebrating women and their achievements.",
				text(description, R.id.tvHolidayDescriptionActivity_holidayDescription));
		// Clicking the layout's button adds the holiday to the selected list and closes the
		// screen.
		findButton((ViewGroup) description.findViewById(R.id.RelativeLayout1)).performClick();
		assertTrue(description.isFinishing());
		assertEquals(Arrays.asList("International Women's Day 08.03"), rows(start(selected())));

		// Position 2 is St Patrick's Day; confirming the dialog adds it after the holiday added by
		// the description.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		clickYes();
		assertEquals(Arrays.asList("International Women's Day 08.03", "St Patrick's Day 17.03"),
				rows(start(selected())));
	}

	@Test
	public void removeFromSelectedCancelsItsAlarms() {
		// Next year keeps the message's date ahead of today, so the service has alarms to
		// schedule.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		int id = DBController.saveMessage(app, -1, 1, "Mum's Birthday", "06.15", year, 10, 30,
				"Happy birthday", "Mum", new String[] { "+15550001" }, 8, 0, true, true);
		// One start command schedules the message's alarms, which the test expects to be two.
		Robolectric.buildService(NotificationService.class,
				new Intent(app, NotificationService.class)).create().startCommand(0, 1);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		Activity list = start(selected());
		assertEquals(Arrays.asList("Mum's Birthday 15.06"), rows(list));
		ListView lv = listOf(list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		clickYes();
		// Confirming the removal cancels both alarms, deletes the stored message so reading it
		// returns null, and empties the open list.
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertNull(DBController.readMessageModel(app, id));
		assertEquals(0, rows(list).size());
	}

	/**
	 * January and December keep their first and last days and nothing of the months beside them.
	 */
	@Test
	public void monthBoundsKeepOnlyThatMonth() {
		// Boundary days of both months, inserted as type 0 for 2099.
		DBController.insertHolidayToDB(app, "Last Of January", "", "01.31", 0, 2099);
		DBController.insertHolidayToDB(app, "First Of February", "", "02.01", 0, 2099);
		DBController.insertHolidayToDB(app, "First Of December", "", "12.01", 0, 2099);
		Intent month = new Intent(app, CongratulationsActivity.class)
				.putExtra("congatulation_type_id", 0);
		// January gains its 31st but not February's 1st.
		assertEquals(Arrays.asList("New Year's Day 01.01", "Epiphany 06.01", "Burns Night 25.01",
				"Last Of January 31.01"), rows(start(new Intent(month).putExtra("month_id", 0))));
		// December gains its 1st, listed after the catalogue's December rows, so this list is not
		// ordered by day.
		assertEquals(Arrays.asList("Christmas Day 25.12", "Boxing Day 26.12",
				"New Year's Eve 31.12", "First Of December 01.12"),
				rows(start(new Intent(month).putExtra("month_id", 11))));
	}

	/**
	 * Year -1 is the year of the date's next occurrence: today and tomorrow are still ahead,
	 * yesterday has passed; any other year is kept.
	 */
	@Test
	public void insertYearIsTheNextOccurrence() {
		// Today and tomorrow keep their own year and yesterday moves to the next year, while an
		// explicit 2031 is kept. Each expected year is read from the same calendar, so the check
		// still holds across a year end.
		Calendar day = Calendar.getInstance();
		assertEquals(day.get(Calendar.YEAR), insertedYear(day, -1));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day.get(Calendar.YEAR), insertedYear(day, -1));
		day.add(Calendar.DAY_OF_MONTH, -2);
		assertEquals(day.get(Calendar.YEAR) + 1, insertedYear(day, -1));
		assertEquals(2031, insertedYear(day, 2031));
	}

	/**
	 * Formats the day as MM.dd, inserts a type 1 holiday with the given year, and reads back the
	 * year it was stored with.
	 */
	private int insertedYear(Calendar day, int year) {
		String date = String.format(Locale.US, "%02d.%02d", day.get(Calendar.MONTH) + 1,
				day.get(Calendar.DAY_OF_MONTH));
		int id = DBController.insertHolidayToDB(app, "Test", "", date, 1, year);
		return DBController.readMessageModel(app, id).getMessageYear();
	}

	/** The intent CongratulationTypesActivity sends for row 0. */
	private Intent catalogue() {
		return new Intent(app, MonthActivity.class).putExtra("congatulation_type_id", 0)
				.putExtra("type_name", "Holidays");
	}

	/** The intent CongratulationTypesActivity sends for row 1. */
	private Intent selected() {
		return new Intent(app, CongratulationsActivity.class).putExtra("congatulation_type_id", 1)
				.putExtra("type_name", "Selected holidays");
	}

	/**
	 * The intent MonthActivity's search button sends: the search action, type 0 and the search
	 * word.
	 */
	private Intent search(String word) {
		return new Intent(app, CongratulationsActivity.class)
				.setAction(CongratulationsActivity.ACTION_SERCH_HOLIDAY)
				.putExtra("congatulation_type_id", 0).putExtra("holiday_search", word);
	}

	/**
	 * Idles after setup so the list has been filled before it is read.
	 */
	private static Activity start(Intent intent) {
		Activity activity = Robolectric.buildActivity(CongratulationsActivity.class, intent)
				.setup().get();
		idle();
		return activity;
	}

	private static ListView listOf(Activity activity) {
		return (ListView) activity.findViewById(R.id.lvCongratulationsActivity_congratulations);
	}

	/** "name DD.MM" of every row, as the adapter draws it. */
	private static List<String> rows(Activity activity) {
		ListView lv = listOf(activity);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row; child 0 holds the name and
			// child 1 the date.
			ViewGroup row = (ViewGroup) adapter.getView(i, null, lv);
			rows.add(((TextView) row.getChildAt(0)).getText() + " "
					+ ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Looks only at direct children and returns the first Button; the assertion error fails the
	 * test when there is none.
	 */
	private static Button findButton(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof Button) {
				return (Button) root.getChildAt(i);
			}
		}
		throw new AssertionError("no button");
	}

	private static void clickYes() {
		// Idling first lets the dialog posted by the long press appear, and idling after the click
		// lets the confirmed action finish.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
