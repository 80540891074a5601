package com.sollario.gcm_notification;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIdListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // The cached token is stale: have the service fetch a new one and upload it
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("device_token").commit();
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("gm").commit();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
