/*
 * Keeps an SmsObserver for the service's lifetime: it is created in onCreate, registered on each
 * start, where the observer's flag ignores repeat starts, and unregistered in onDestroy before the
 * reference is dropped.
 */
package com.sydalor.sevices;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.sydalor.monitors.SmsObserver;

public class StartObserversService extends Service {

    private static final String TAG = StartObserversService.class.getSimpleName();
    private SmsObserver smsObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        smsObserver = new SmsObserver(getBaseContext(), new Handler());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        smsObserver.unRegisterMonitor();
        smsObserver = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        smsObserver.registerMonitor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
