/*
 * Watches the SMS content URI from AndroidDataContract, with descendants, and on every change it
 * did not cause itself starts SmsHistoryScanService through ServiceUtil.startHeavyLoadTask to
 * examine the newest message. A registered flag guards registration, so repeated registerMonitor
 * calls, as StartObserversService makes on each start, do not register twice.
 */
package com.sydalor.monitors;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.sydalor.database.AndroidDataContract;
import com.sydalor.sevices.SmsHistoryScanService;
import com.sydalor.utils.ServiceUtil;

public class SmsObserver extends ContentObserver {

    private static final String DEBUG_TAG = SmsObserver.class.getSimpleName();

    private boolean registered = false;

    private Context context = null;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Any change from another writer triggers a scan; a self change is only logged.
        if (selfChange == false) {
            ServiceUtil.startHeavyLoadTask(context, SmsHistoryScanService.class);
        }
        else {
            Log.v(
                    SmsObserver.DEBUG_TAG
                    , "onChange with selfChange :" + selfChange);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Runs the scan on demand, independent of any content change.
     */
    public void forceUpdate() {
        ServiceUtil.startHeavyLoadTask(context, SmsHistoryScanService.class);
    }

    public void registerMonitor() {
        if (!registered) {
            context
            .getContentResolver()
            .registerContentObserver(
                    AndroidDataContract.SMS_CONTENT_URI
                    , true
                    , this);
            // Set only after registering, so unRegisterMonitor acts only on an observer the
            // resolver actually holds.
            registered = true;
        }
    }

    public void unRegisterMonitor() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(this);
            registered = false;
        }
    }
}
