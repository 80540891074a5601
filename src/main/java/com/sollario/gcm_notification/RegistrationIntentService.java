/*
 * Obtains this device's push token and uploads it to the app's server once. onHandleIntent reuses
 * the token cached under device_token in the default preferences, or fetches a new one from
 * InstanceID. sendTokenToServer then uploads it through TokenUploadTask and records progress in
 * the gm key of the package-named preferences: "0" means pending and "1" means uploaded after an
 * HTTP 200. InstanceIdListenerService clears both keys and restarts this service, which forces a
 * fresh fetch and upload. A registrationComplete local broadcast follows every run.
 */
package com.sollario.gcm_notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sollario.gesturelock.R;
import com.sollario.util.AppConfig;

public class RegistrationIntentService extends IntentService {

    private static final String[] scopes = {"global"};
    /**
     * Static, so all instances share it; it is reassigned on every sendTokenToServer call.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor prefsEditor;
    String gmState;
    int attempts = 0;

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void registerToken(String token) {
        sendTokenToServer(token);
    }

    /**
     * Nothing is sent when there is no network or when gm is already "1". In both cases gm keeps
     * its value, so a pending upload is retried on a later run.
     */
    private void sendTokenToServer(String token) {
        prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        gmState = prefs.getString("gm", "");
        // On the first run an empty gm becomes "0", which marks the token as not yet uploaded.
        if (attempts == 0 && gmState.equals("")) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("gm", "0");
            edit.commit();
            gmState = prefs.getString("gm", "");
        }
        if (isNetworkAvailable()) {
            try {
                if (gmState.equals("0")) {
                    final TokenUploadTask uploader = new TokenUploadTask(getApplicationContext());
                    // get() blocks this worker thread until doInBackground returns, so
                    // responseCode is filled in before it is checked; a request that throws leaves
                    // it at 0.
                    uploader.execute(token).get();
                    if (uploader.responseCode == 200) {
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("gm", "1");
                        prefsEditor.commit();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // AppConfig.deviceToken is set from the cache first and again after a fetch, so it
            // always holds the token used in this run.
            String token = sharedPreferences.getString("device_token", null);
            AppConfig.deviceToken = token;

            // initially this call goes out to the network to retrieve the token, subsequent calls
            // return the token of the last execution
            if (token == null) {
                token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                sharedPreferences.edit().putString("device_token", token).apply();
                AppConfig.deviceToken = token;
            }
            registerToken(token);
            // Written once registerToken returns; the upload's own outcome is kept in gm, not in
            // this flag.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

        } catch (Exception e) {
            // if the token fails to send to the server, let the shared preference be false
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }
}
