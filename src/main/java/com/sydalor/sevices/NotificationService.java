/*
 * Schedules two AlarmManager alarms for every stored message row: one that broadcasts the message
 * text and recipient list to SmsSenderBroadcast at the message's date and time, and one that fires
 * NotificationSenderBroadcast a configurable number of days earlier. Each start re-reads that lead
 * time, rebuilds the shared frequency table and walks all rows ordered by message_time, so
 * starting the service again reschedules everything. Alarms for inactive or finished messages are
 * cancelled through PendingIntents built the same way, keyed by holiday id.
 */
package com.sydalor.sevices;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sydalor.R;
import com.sydalor.broadcasts.NotificationSenderBroadcast;
import com.sydalor.broadcasts.SmsSenderBroadcast;
import com.sydalor.controllers.DBController;
import com.sydalor.database.DatabaseContract;
import com.sydalor.models.MessageModel;

import java.util.Calendar;

public class NotificationService extends Service {

    private static final String TAG = NotificationService.class.getSimpleName();
    private static final boolean LOGV = false;

    /*
     * 1 hour 3 hour 8 hour 12 hour day week month year
     */
    public static long[] frequency = null;
    /**
     * Indexed by a message's cyclic recurrence value, each entry caps how many times it may be
     * sent; index 0 is handled in sendSMS as unlimited.
     */
    public static final int[] CYCLIC_RECURRENCE = { 0, 2, 3, 5, 7, 10 };

    /**
     * Defaults to 2; a preference value that fails to parse leaves the previous value in place.
     */
    private int dayBefore = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // The key comes from a string resource with line breaks and surrounding spaces
            // removed; the value is stored as text and parsed as an int.
            dayBefore = Integer.parseInt(sp.getString(
                    getString(R.string.etPreferencesActivity_reminderDaysKey)
                            .replace("\n", "").replace("\r", "").trim(), "2"));
        } catch (ClassCastException | NumberFormatException e) {
            Log.e(TAG, "Error when read preferences", e);
        }

        // Date.getYear() counts from 1900, Calendar.set() expects the full year
        Calendar d = Calendar.getInstance();
        // Moves d one month ahead on the same day and time of day, so interval_month is the length
        // of the coming month, e.g. about 31 days from 10 March to 10 April.
        d.set(d.getTime().getYear() + 1900, d.getTime().getMonth() + 1, d.getTime().getDate());
        long interval_month = d.getTimeInMillis() - System.currentTimeMillis();
        // Steps back to the current month and adds a year, giving interval_year, the time until
        // the same date next year.
        d.set(d.getTime().getYear() + 1900, d.getTime().getMonth() - 1, d.getTime().getDate());
        d.add(Calendar.YEAR, 1);
        long interval_year = d.getTimeInMillis() - System.currentTimeMillis();
        // Indexed by a message's notification frequency: 1, 3, 8 and 12 hours, a day, a week, then
        // the month and year intervals; it is static and replaced on every start.
        frequency = new long[] {
                (long) 3600 * 1000 * 1,
                (long) 3600 * 1000 * 3,
                (long) 3600 * 1000 * 8,
                (long) 3600 * 1000 * 12,
                (long) 3600 * 24 * 1000,
                (long) 3600 * 24 * 7 * 1000,
                interval_month,
                interval_year };
        d.setTimeInMillis(System.currentTimeMillis());
        Cursor cursor = getContentResolver().query(
                DatabaseContract.Messenger.CONTENT_URI, null, null, null,
                "message_time");
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            MessageModel message = new MessageModel(cursor);
            sendSMS(d, message);
            sendNotify(d, message);
        }
        cursor.close();
    }

    private void sendNotify(Calendar d, MessageModel message) {
        d.setTimeInMillis(System.currentTimeMillis());

        d.set(Calendar.HOUR_OF_DAY, message.getHours());
        d.set(Calendar.MINUTE, message.getMinutes());
        d.set(Calendar.MONTH, message.getMonthOfYear() - 1);
        d.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
        d.set(Calendar.YEAR, message.getMessageYear());
        // Subtracting dayBefore days can cross month and year bounds, e.g. 1 March with 2 days
        // becomes 27 or 28 February.
        d.add(Calendar.DAY_OF_YEAR, dayBefore * -1);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntentSms = NotificationService
                .getNotifyPendingIntent(getBaseContext(), message);
        // A reminder is set only for active messages with notifications on whose reminder time is
        // still ahead; otherwise any earlier alarm for that message is cancelled.
        if (message.isAction()
                && message.isNotification()
                && d.getTimeInMillis() >= System.currentTimeMillis()) {
            mgr.set(
                    AlarmManager.RTC_WAKEUP,
                    d.getTimeInMillis(),
                    pendingIntentSms);
        } else {
            mgr.cancel(pendingIntentSms);
        }
    }

    private void sendSMS(Calendar d, MessageModel message) {
        d.setTimeInMillis(System.currentTimeMillis());

        d.set(Calendar.HOUR_OF_DAY, message.getHours());
        d.set(Calendar.MINUTE, message.getMinutes());
        d.set(Calendar.MONTH, message.getMonthOfYear() - 1);
        d.set(Calendar.DAY_OF_MONTH, message.getDayOfMonth());
        d.set(Calendar.YEAR, message.getMessageYear());
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Long alarmTime = d.getTimeInMillis();

        PendingIntent pendingIntentSms = NotificationService
                .getSMSPendingIntent(getBaseContext(), message);
        // Scheduling needs an active message that is either non-cyclic or sent fewer times than
        // its CYCLIC_RECURRENCE limit; with recurrence 2 the limit is 3, so getWasCyclics of 3
        // cancels the alarm.
        if (message.isAction()
                && (message.getCyclicRecurrence() == 0
                || CYCLIC_RECURRENCE[message.getCyclicRecurrence()] > message
                .getWasCyclics())) {
            // An index within the table gives a repeating alarm whose past start is advanced by
            // whole periods, e.g. 09:00 with a 3 hour period at 14:30 first fires at 15:00. Any
            // larger index sends once, and only if that time is still ahead.
            if (message.getNotificationFequency() < frequency.length) {
                // advance to the first trigger time in the future
                while (alarmTime < System.currentTimeMillis()) {
                    alarmTime += frequency[message.getNotificationFequency()];
                }
                mgr.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        alarmTime,
                        frequency[message.getNotificationFequency()],
                        pendingIntentSms);
            } else if (alarmTime >= System.currentTimeMillis()) {
                mgr.set(
                        AlarmManager.RTC_WAKEUP,
                        alarmTime,
                        pendingIntentSms);
            }
        } else {
            mgr.cancel(pendingIntentSms);
        }
    }

    public static PendingIntent getSMSPendingIntent(Context ctx, MessageModel message) {
        PendingIntent sms = null;

        if (message != null) {
            Intent intentSMS = new Intent();
            intentSMS.putExtra(
                SmsSenderBroadcast.EXTRA_LIST_OF_SMS_NUMBERS,
                DBController.readContacts(ctx, message.getHolidayId()));

            intentSMS.putExtra(
                SmsSenderBroadcast.EXTRA_SMS_TEXT,
                message.getMessageText());
            intentSMS.putExtra(
                SmsSenderBroadcast.EXTRA_SMS_TITLE,
                message.getMessageTitle());
            intentSMS.putExtra(
                "congratulation_frequency",
                message.getNotificationFequency());
            intentSMS.putExtra(
                "congratulation_id",
                message.getHolidayId());
            intentSMS.setClass(
                ctx,
                SmsSenderBroadcast.class);
            // The holiday id is the request code and FLAG_CANCEL_CURRENT replaces a pending
            // broadcast with the same id, so rescheduling overwrites the earlier alarm rather than
            // adding one; the notify intent shares the id but targets another class.
            sms = PendingIntent.getBroadcast(
                ctx,
                message.getHolidayId(),
                intentSMS,
                PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return sms;
    }

    public static PendingIntent getNotifyPendingIntent(Context ctx, MessageModel message) {
        PendingIntent notify = null;

        if (message != null) {
            Intent intentNotify = new Intent();

            intentNotify.putExtra(
                NotificationSenderBroadcast.EXTRA_HOLIDAY_ID,
                message.getHolidayId());

            intentNotify.setClass(
                ctx,
                NotificationSenderBroadcast.class);
            notify = PendingIntent.getBroadcast(
                ctx,
                message.getHolidayId(),
                intentNotify,
                PendingIntent.FLAG_CANCEL_CURRENT);
        }

        return notify;
    }
}
