/*
 * Watches the call log content URI, including descendant URIs, and on each change not caused by
 * itself starts CallHistoryScanService through ServiceUtil.startHeavyLoadTask, which then checks
 * the newest call. A registered flag makes registerMonitor and unRegisterMonitor idempotent, so an
 * owner may call them repeatedly in any order.
 */
package com.sydalor.monitors;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;

import com.sydalor.sevices.CallHistoryScanService;
import com.sydalor.utils.ServiceUtil;

public class CallObserver extends ContentObserver {

    private static final String DEBUG_TAG = CallObserver.class.getSimpleName();

    private Context context = null;
    private boolean registered = false;

    public CallObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Only changes from another writer trigger a scan; a self change is just logged at verbose
        // level.
        if (selfChange == false) {
            ServiceUtil.startHeavyLoadTask(context, CallHistoryScanService.class);
        }
        else {
            Log.v(
                    CallObserver.DEBUG_TAG
                    , "onChange with selfChange :" + selfChange);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    /**
     * Starts the same scan on demand, without waiting for a call log change.
     */
    public void forceUpdate() {
        ServiceUtil.startHeavyLoadTask(context, CallHistoryScanService.class);
    }

    public void registerMonitor() {
        if (!registered) {
            context
                .getContentResolver()
                .registerContentObserver(
                        CallLog.Calls.CONTENT_URI
                        , true
                        , this);
            // Set only after registering, so unRegisterMonitor never asks the resolver to drop an
            // observer it does not hold.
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
