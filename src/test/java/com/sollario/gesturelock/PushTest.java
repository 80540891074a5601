/*
 * Tests push handling and the upload of the device token, against a local stub server started
 * before and stopped after each test. push() imitates an incoming message by broadcasting the
 * receive intent with name/value extras. It then runs the intent service that the broadcast
 * started and returns the notifications currently posted. register() starts the launcher and runs
 * the registration service it started.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sollario.gcm_notification.GCMNotificationIntentService;
import com.sollario.gcm_notification.InstanceIdListenerService;
import com.sollario.gcm_notification.RegistrationIntentService;
import com.sollario.util.AppConfig;

import java.io.File;
import java.util.List;

import appserver.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(Integer.getInteger("appserver.port"), new File("stubs/appserver/apps.tsv"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends a push as Google's push service does and runs the service that the receiver starts. */
    private List<Notification> push(String... extras) {
        // Extras come in name/value pairs; an odd count would read past the end of the array.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(push);
        TestSupport.idle();
        // The broadcast only records the service start, so the test builds and runs that intent
        // service itself.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
        // The list holds every notification still posted, not just the newest.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void eachKindOfPushPostsItsNotification() {
        // A play link with no message posts nothing.
        assertTrue(push("play_link", "http://appserver.example/apps/night-clock").isEmpty());

        // An isCustom message opens ExitActivity with fromNotification set to true.
        Notification custom = push("isCustom", "true", "message", "See our apps").get(0);
        assertEquals("See our apps", custom.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(custom.contentIntent).getSavedIntent();
        assertEquals(ExitActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fromNotification", false));

        // Reading element 0 again after another push expects the new notification in that slot.
        Notification text = push("message", "New app", "play_link", "http://appserver.example/apps/photo-frames").get(0);
        assertEquals("New app", text.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("http://appserver.example/apps/photo-frames", shadowOf(text.contentIntent).getSavedIntent().getDataString());

        // With an image URL the notification carries the fetched picture, 48 pixels wide from the
        // stub, and the message becomes the summary text.
        Notification picture = push("message", "Look", "play_link", "http://appserver.example/apps/night-clock",
                "image_url", AppConfig.serverUrl + "images/app_one.png").get(0);
        Bitmap image = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(48, image.getWidth());
        assertEquals("Look", picture.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("http://appserver.example/apps/night-clock", shadowOf(picture.contentIntent).getSavedIntent().getDataString());
    }

    /** Runs the registration that the launcher starts. */
    private void register() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildIntentService(RegistrationIntentService.class, shadowOf(app).getNextStartedService())
                .create().handleIntent();
    }

    @Test
    public void registrationUploadsTheTokenOnceAndAgainOnRefresh() throws Exception {
        // A one-element array lets the anonymous receiver set a flag that the test can read.
        final boolean[] completed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter("registrationComplete"));
        register();
        // Registration keeps the token in default shared preferences under device_token.
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null);
        assertNotNull(token);
        // The upload runs asynchronously. Each entry the stub records is expected to hold "1" in
        // field 1 and the token in field 2.
        TestSupport.waitFor(() -> server.tokens().size() == 1);
        assertEquals("1", server.tokens().get(0)[1]);
        assertEquals(token, server.tokens().get(0)[2]);
        assertTrue(completed[0]);
        // A second registration with the same token uploads nothing more.
        register();
        TestSupport.idleFor(500);
        assertEquals(1, server.tokens().size());

        // Google's side rotates the token, then tells the app to refresh it
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        // The refresh action must resolve to InstanceIdListenerService. Starting that service
        // queues another RegistrationIntentService start, and running it uploads a second,
        // different token.
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(InstanceIdListenerService.class.getName(),
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(InstanceIdListenerService.class, refresh).create().startCommand(0, 1);
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), again.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, again).create().handleIntent();
        assertEquals(2, server.tokens().size());
        assertNotEquals(token, server.tokens().get(1)[2]);
    }

    @Test
    public void failedUploadIsRetriedOnTheNextLaunch() throws Exception {
        // With the server down the upload fails and the "gm" entry in the package-named
        // preferences stays "0". The next launch then uploads once the server is back.
        server.stop();
        register();
        assertEquals("0", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", ""));
        startServer();
        register();
        assertEquals(1, server.tokens().size());
    }

    @Test
    public void noNetworkUploadsNothing() {
        // With no active network a token is still stored, but nothing is uploaded and "gm" stays
        // "0".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register();
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(app).getString("device_token", null));
        assertEquals("0", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("gm", ""));
        TestSupport.idleFor(500);
        assertTrue(server.tokens().isEmpty());
    }
}
