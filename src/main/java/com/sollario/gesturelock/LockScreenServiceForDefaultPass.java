/*
 * Keeps a screen-off receiver registered for as long as the service lives, so the gesture lock
 * opens each time the display turns off. Registration happens in onCreate and is undone in
 * onDestroy. START_STICKY asks the system to recreate the service if its process is killed.
 */
package com.sollario.gesturelock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.sollario.receiver.lockScreenReceiverForDefaultPass;

public class LockScreenServiceForDefaultPass extends Service {

    private lockScreenReceiverForDefaultPass lockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        lockReceiver = new lockScreenReceiverForDefaultPass();
        registerReceiver(lockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started, never bound, so no binder is offered.
        return null;
    }
}
