/*
 * Looks at the newest SMS once per start and, if it is newer than the last one handled and
 * incoming, sends the custom inbox broadcast with the sender's address and body, which
 * AnswerphoneService's SmsReceiver answers. SmsObserver starts it whenever the SMS provider
 * changes. The date of that newest message, of any type, is then stored in preferences, so a
 * message with the same date is not broadcast again.
 */
package com.sydalor.sevices;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;

import com.sydalor.database.AndroidDataContract;
import com.sydalor.utils.PreferenceUtil;

public class SmsHistoryScanService extends Service {

    public static String DEBUG_TAG = SmsHistoryScanService.class.getSimpleName();

    private static final String LAST_SMS_TIMESTAMP = "last_sms_timestamp";

    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;

    @SuppressWarnings("deprecation")
	private void checkAndroidSms() {
        // Run query for the most recent message only
        String[] projection = new String[] {
                "_id",
                "address",
                "date",
                "type",
                "body",
                "thread_id"
        };
        String where = null;
        // The "date DESC LIMIT 1" sort order restricts the cursor to the latest message.
        Cursor smsCur = this
                .getContentResolver()
                .query(
                        AndroidDataContract.SMS_CONTENT_URI,
                        projection,
                        where,
                        null,
                        "date DESC LIMIT 1");

        if (smsCur.getCount() > 0) {
            // Indices of the projected columns above.
            int numberIndex = smsCur
                    .getColumnIndexOrThrow("address");
            int typeIndex = smsCur
                    .getColumnIndexOrThrow("type");
            int dateIndex = smsCur
                    .getColumnIndexOrThrow("date");
            int bodyIndex = smsCur
                    .getColumnIndexOrThrow("body");

            if (smsCur.moveToFirst()) {
                // perform processing
                long date = smsCur.getLong(dateIndex);
                // Compares dates rather than ids; the default of 0 admits any message on first
                // run, and a change that adds nothing newer leaves the latest date unchanged, so
                // nothing is sent.
                if (date > getLastSmsTimestamp()) {
                    int type = smsCur.getInt(typeIndex);
                    String number = smsCur.getString(numberIndex);
                    String body = smsCur.getString(bodyIndex);

                    // Type 1 is incoming; every other type only advances the stored timestamp.
                    if (type == TYPE_INCOMING) {
                        Intent intent = new Intent(
                                "com.sydalor.new.inbox.message.action"
                        );
                        intent.putExtra("number", number);
                        intent.putExtra("body", body);
                        this.sendBroadcast(intent);
                    }

                    // Updated for every newer message, so an outgoing message also moves the mark
                    // past itself.
                    setLastSmsTimestamp(date);
                }
            }
        }
        smsCur.close();
    }


    @Override
	public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
        Log.d(DEBUG_TAG, "onStart()");
        checkAndroidSms();
    }

    @Override
	public IBinder onBind(Intent arg0) {
        return null;
    }

    //--------------------------------------------------
    // Utility methods
    //--------------------------------------------------

    private long getLastSmsTimestamp() {
        // 0 when nothing has been stored yet.
        return
    		PreferenceUtil.getLong(
    			getApplicationContext()
    			, LAST_SMS_TIMESTAMP
    			, 0);
    }

    private void setLastSmsTimestamp(final long timestamp) {
    	PreferenceUtil.putLong(
                getApplicationContext()
                , LAST_SMS_TIMESTAMP
                , timestamp);
    }
}
