/*
 * Opens the gesture confirmation screen whenever the screen-off broadcast arrives and ignores any
 * other action. Starting an activity from outside an activity requires FLAG_ACTIVITY_NEW_TASK.
 */
package com.sollario.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollario.gesturelock.GestureConfirm;

public class lockScreenReceiverForDefaultPass extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Intent lock = new Intent(context, GestureConfirm.class);
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    }
}
