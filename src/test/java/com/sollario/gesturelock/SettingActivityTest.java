/*
 * Robolectric tests that drive SettingActivity through its switches and text entries, then check
 * the stored lock flag, the lock service being started or stopped, and the intents sent to other
 * screens. isLock reads the flag back through PrefsStore under the PreferenceName file and isLock
 * key, so each assertion sees what the preceding click wrote.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Gives the lock flag as the activity stored it, as text; the tests compare it with the
     * literal strings "true" and "false".
     */
    private String isLock() {
        return new PrefsStore().getString(app.getString(R.string.PreferenceName), app.getString(R.string.isLock), app);
    }

    @Test
    public void lockSwitchStoresStateAndStartsAndStopsTheLockService() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        Switch lock = (Switch) controller.get().findViewById(R.id.swLock);
        // Nothing in this test has stored the flag yet, so the switch is expected to start off.
        assertFalse(lock.isChecked());

        lock.performClick();
        assertEquals("true", isLock());
        // getNextStartedService takes the oldest started service off the shadow's queue, so the
        // first click must have started the default-pass lock service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenServiceForDefaultPass.class.getName(), service.getComponent().getClassName());

        lock.performClick();
        assertEquals("false", isLock());
        // Stopping is checked through the separate queue of stopped services, which switching the
        // lock off must feed.
        assertEquals(LockScreenServiceForDefaultPass.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // A third click turns the lock back on, and a pause and resume must leave the switch
        // checked rather than resetting it.
        lock.performClick();
        controller.pause().resume();
        assertTrue(lock.isChecked());
    }

    @Test
    public void entriesOpenTheirScreensWithTheRightAction() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.tvChangeGesture).performClick();
        assertEquals(LockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvWallpaper).performClick();
        assertEquals(WallpaperGrid.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Both passcode entries open the same kind of screen, so they are told apart only by the
        // "action" extra; with no passcode enabled, the switch asks to create a new one.
        activity.findViewById(R.id.tvChangePasscode).performClick();
        assertEquals("passcode_action_change", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));
        activity.findViewById(R.id.swPasscode).performClick();
        assertEquals("passcode_action_create_new", shadowOf(activity).getNextStartedActivity().getStringExtra("action"));

        // With the passcode stored as enabled, a freshly built activity must show the switch
        // checked, and clicking it must ask EditPassCodeActivity to remove the passcode.
        PasscodePrefs.setPasscodeEnabled(app, true);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch passcode = (Switch) activity.findViewById(R.id.swPasscode);
        assertTrue(passcode.isChecked());
        passcode.performClick();
        Intent destroy = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPassCodeActivity.class.getName(), destroy.getComponent().getClassName());
        assertEquals("passcode_action_destroy", destroy.getStringExtra("action"));
        // The single click must start exactly one activity, so the queue is empty after the
        // destroy intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
