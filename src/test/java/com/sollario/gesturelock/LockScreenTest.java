/*
 * Tests the lock screen that GestureConfirm adds as a window overlay. It covers showing the
 * overlay on screen-off through the service, unlocking by gesture or PIN, dropping it while a call
 * rings, and skipping it when the lock setting is off. @Before stores a gesture and the passcode
 * 1234 for every test. The helpers store the lock flag through PrefsStore, build GestureConfirm,
 * and find the overlay among the views the window manager holds.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void saveGestureAndPasscode() {
        TestSupport.saveGesture();
        PasscodePrefs.setPassword(app, "1234");
        PasscodePrefs.setPasscodeEnabled(app, true);
    }

    /** The lock overlay that GestureConfirm added to the window manager, or null. */
    private static View overlay() {
        // Idles first so any pending add or removal of the overlay has happened before the views
        // are inspected.
        TestSupport.idle();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Requiring an attached view makes a removed overlay count as absent.
            if (view.findViewById(R.id.rlLock) != null && view.isAttachedToWindow()) return view;
        }
        return null;
    }

    private void storeIsLock(String value) {
        new PrefsStore().putString(app.getString(R.string.PreferenceName), app.getString(R.string.isLock), value, app);
    }

    /**
     * Stores the lock flag as "true" first, since with the flag off GestureConfirm finishes at
     * once, as lockOffFinishesAtOnce checks.
     */
    private ActivityController<GestureConfirm> lockController() {
        storeIsLock("true");
        ActivityController<GestureConfirm> controller = Robolectric.buildActivity(GestureConfirm.class).setup();
        TestSupport.idle();
        return controller;
    }

    private GestureConfirm lock() {
        return lockController().get();
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void screenOffShowsTheLockWhileTheServiceRuns() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Turns the lock on. The service start request is taken from the application and driven by
        // hand through create and startCommand.
        settings.findViewById(R.id.swLock).performClick();
        ServiceController<LockScreenServiceForDefaultPass> service = Robolectric.buildService(
                LockScreenServiceForDefaultPass.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // The broadcast reaches the receiver that the service registered in onCreate.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(GestureConfirm.class.getName(), shown.getComponent().getClassName());
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        GestureConfirm activity = Robolectric.buildActivity(GestureConfirm.class, shown).setup().get();
        View lock = overlay();
        // The clock text appears only after a delay, hence the wait; the date must also be filled
        // by then.
        TestSupport.waitFor(() -> ((TextView) lock.findViewById(R.id.txtTime)).length() > 0);
        assertTrue(((TextView) lock.findViewById(R.id.txtDate)).length() > 0);
        assertFalse(activity.isFinishing());

        // Destroying the service unregisters the receiver, so a second screen-off starts nothing.
        service.destroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestSupport.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onlyTheSavedGestureUnlocks() {
        GestureConfirm activity = lock();
        View pane = overlay().findViewById(R.id.gestureOverlayViewConfirm);
        // A different gesture leaves the overlay up and the activity running.
        TestSupport.drawOtherGesture(pane);
        assertNotNull(overlay());
        assertFalse(activity.isFinishing());
        TestSupport.drawGesture(pane);
        assertNull(overlay());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheStoredPinUnlocks() throws Exception {
        GestureConfirm activity = lock();
        View lock = overlay();
        // ivChangeMode switches the overlay to the PIN keys. Keys 1, 2, 3 and 5 do not match 1234:
        // the first dot is cleared, the dot row shakes, the phone vibrates and the lock stays.
        lock.findViewById(R.id.ivChangeMode).performClick();
        for (int key : new int[]{R.id.btnchooseone, R.id.btnchoosetwo, R.id.btnchoosethree, R.id.btnchoosefive}) {
            lock.findViewById(key).performClick();
        }
        assertNull(((ImageView) lock.findViewById(R.id.choosefirst)).getDrawable());
        assertNotNull(lock.findViewById(R.id.linearLayout3).getAnimation());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(activity.isFinishing());

        // 1, 2, 9, delete, 3, 4 leaves 1234 once the delete removes the 9, and that unlocks.
        for (int key : new int[]{R.id.btnchooseone, R.id.btnchoosetwo, R.id.btnchoosenine, R.id.choosedeletecancel,
                R.id.btnchoosethree, R.id.btnchoosefour}) {
            lock.findViewById(key).performClick();
        }
        assertNull(overlay());
        assertTrue(activity.isFinishing());
        // Unlocking stops listening for call state.
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony().getEventFlags());
        // The time label must stop updating after unlock. The test lets any queued update run,
        // blanks the label, waits 1.5 seconds, and expects it still blank.
        TextView time = (TextView) lock.findViewById(R.id.txtTime);
        Thread.sleep(50);
        TestSupport.idle();
        time.setText("");
        Thread.sleep(1500);
        TestSupport.idle();
        assertEquals(0, time.length());
    }

    @Test
    public void ringingCallDropsTheLockUntilTheCallEnds() {
        ActivityController<GestureConfirm> controller = lockController();
        assertNotNull(overlay());
        // A ringing call removes the overlay and finishes the activity. After the activity is
        // destroyed and the call goes idle, the overlay comes back.
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        TestSupport.idle();
        assertNull(overlay());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        telephony().setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNotNull(overlay());
    }

    @Test
    public void lockOffFinishesAtOnce() {
        storeIsLock("false");
        // With the flag "false" the activity finishes during setup and never adds the overlay.
        assertTrue(Robolectric.buildActivity(GestureConfirm.class).setup().get().isFinishing());
        assertNull(overlay());
    }
}
