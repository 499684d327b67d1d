/*
 * Checks the newest call log entry once per start and, if it is a missed call not handled before,
 * sends the configured reply text to the caller by SMS and records the number and time in the
 * answerphone history preferences. CallObserver starts it on call log changes. Handled calls are
 * skipped by comparing the entry's _ID with the last id stored in preferences, which is updated
 * after every newer entry whatever its type, so each call is considered at most once.
 */
package com.sydalor.sevices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.CallLog;

import com.sydalor.R;
import com.sydalor.broadcasts.SmsSenderBroadcast;
import com.sydalor.utils.PreferenceUtil;

public class CallHistoryScanService extends Service {

    public static String DEBUG_TAG = CallHistoryScanService.class.getSimpleName();

    private static final String LAST_CALL_ID = "last_call_id";

    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;

    @SuppressWarnings("deprecation")
	private void checkAndroidCall() {
        // Run query for the most recent call only
        String[] projection = new String[] {
                CallLog.Calls._ID
                , CallLog.Calls.NUMBER
                , CallLog.Calls.DATE
                , CallLog.Calls.DURATION
                , CallLog.Calls.TYPE};
        String where = null;
        // The sort order carries a LIMIT 1 clause, so the cursor holds at most the single most
        // recent call by date.
        Cursor callCur = getContentResolver().query(
                CallLog.Calls.CONTENT_URI, projection, where, null, CallLog.Calls.DATE + " DESC" + " LIMIT 1");

        // With an empty call log nothing is processed and the cursor is only closed.
        if (callCur.getCount() > 0) {
            // Indices of the projected columns above.
            int idIndex = callCur
                    .getColumnIndexOrThrow(CallLog.Calls._ID);
            int numberIndex = callCur
                    .getColumnIndexOrThrow(CallLog.Calls.NUMBER);
            int typeIndex = callCur
                    .getColumnIndexOrThrow(CallLog.Calls.TYPE);

            if (callCur.moveToFirst()) {
                // perform processing
                long id = callCur.getLong(idIndex);
                // Relies on a newer entry having a larger id than the stored one; the default of 0
                // on first run admits any entry. A scan triggered by a change that adds no call,
                // such as an edit or deletion, sees an id that is not greater and sends nothing.
                if (id > getLastCallId()) {
                    int type = callCur.getInt(typeIndex);
                    String number = callCur.getString(numberIndex);

                    // Only missed calls get a reply; incoming and outgoing entries are just marked
                    // as seen below.
                    if (type == android.provider.CallLog.Calls.MISSED_TYPE) {

                        SmsSenderBroadcast.sendSms(
                                getApplicationContext(),
                                number,
                                PreferenceUtil.getString(
                                        getApplicationContext()
                                        , "answerphone_et_proposal_key"
                                        , getString(R.string.app_name)),
                                "");

                        String list = PreferenceUtil.getString(
                                getApplicationContext(),
                                "answerphone_phone_numbers_history_key",
                                "");
                        Context context = getBaseContext();

                        // The first entry starts both history strings; later entries append ", "
                        // plus the new number and the current time, keeping both lists the same
                        // length, so "A" and "t1" become "A, B" and "t1, t2".
                        if ("".equals(list)) {
                            PreferenceUtil.putString(
                                    context,
                                    "answerphone_phone_numbers_history_key",
                                    number);
                            PreferenceUtil.putString(
                                    context,
                                    "answerphone_phone_numbers_history_time_key",
                                    String.valueOf(System
                                            .currentTimeMillis()));
                        }
                        else {
                            PreferenceUtil
                                    .putString(
                                            context,
                                            "answerphone_phone_numbers_history_key",
                                            list + ", " + number);
                            PreferenceUtil
                                    .putString(
                                            context,
                                            "answerphone_phone_numbers_history_time_key",
                                            PreferenceUtil
                                                    .getString(
                                                            context,
                                                            "answerphone_phone_numbers_history_time_key")
                                                    + ", "
                                                    + String.valueOf(System
                                                            .currentTimeMillis()));
                        }
                    }

                    // Recording the id of any newer entry, not only missed ones, stops the next
                    // scan from reconsidering the same call.
                    setLastCallId(id);
                }
            }
        }

        callCur.close();
    }

    //--------------------------------------------------
    // Service lifecycle
    //--------------------------------------------------

    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
        checkAndroidCall();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    //--------------------------------------------------
    // Utility methods
    //--------------------------------------------------

    private long getLastCallId() {
        // Last handled call id, or 0 when none has been stored yet.
        return
        	PreferenceUtil.getLong(
        		getApplicationContext()
        		, LAST_CALL_ID
        		, 0);
    }

    /**
     * Stores the handled id under LAST_CALL_ID in preferences, so it persists across service
     * starts.
     */
    private void setLastCallId(final long id) {
    	PreferenceUtil.putLong(
            getApplicationContext()
            , LAST_CALL_ID
            , id);
    }
}
