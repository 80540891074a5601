/*
 * Robolectric tests that walk the setup wizard opened from the splash screen: drawing and
 * confirming a gesture, setting and confirming a four-digit passcode, and granting storage and
 * overlay permissions. Flags written with store() before opening decide where the wizard starts.
 * With none, it opens on the gesture step. With isGesture set, it opens on pager page 1. With
 * isPassword added, it opens on page 2. With isPermission added as well, it goes straight to
 * SettingActivity. clickOnPage presses a button inside the fragment of the given class and then
 * runs the main looper, so posted work is done before the next assertion.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The gesture library is expected in the app's private files directory; one test also checks
     * that nothing is written to external storage.
     */
    private final File gestureFile = new File(app.getFilesDir(), "gestures");

    /**
     * Gives null for a key never written, which the gesture test relies on to show that a failed
     * confirmation stored nothing.
     */
    private String stored(int key) {
        return new PrefsStore().getString(app.getString(R.string.PreferenceName), app.getString(key), app);
    }

    /**
     * Writes the literal "true" that the wizard's steps store on completion, so a test can skip
     * steps it does not cover.
     */
    private void store(int key) {
        new PrefsStore().putString(app.getString(R.string.PreferenceName), app.getString(key), "true", app);
    }

    /**
     * Looks through every fragment the activity's fragment manager holds and clicks the button in
     * each one that is an instance of the page class.
     */
    private static void clickOnPage(StartActivity activity, Class<?> page, int button) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) fragment.getView().findViewById(button).performClick();
        }
        TestSupport.idle();
    }

    @Test
    public void createGestureSavesItAndRecognisesItDrawnAgain() throws Exception {
        StartActivity activity = TestSupport.openSetup();
        clickOnPage(activity, com.sollario.setup.CreateGestureFragment.class, R.id.btnCreate);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llGesture).getVisibility());
        View pane = activity.findViewById(R.id.gestureOverlayView);

        // A short two-point stroke of 20 pixels is not taken as a gesture, so no file is written
        // and the cancel row stays hidden.
        TestSupport.draw(pane, 40, 40, 60, 40);
        assertFalse(gestureFile.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.llCancleGesture).getVisibility());

        // The L-shaped stroke is saved to the file and previewed in ivGesture; ivCancle then
        // deletes the file and hides the row again.
        TestSupport.drawGesture(pane);
        assertTrue(gestureFile.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "gestures").exists());
        assertNotNull(((ImageView) activity.findViewById(R.id.ivGesture)).getDrawable());
        activity.findViewById(R.id.ivCancle).performClick();
        assertFalse(gestureFile.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.llCancleGesture).getVisibility());

        // With the file gone, the Z stroke becomes the new gesture. The L stroke then fails to
        // match, so isGesture stays unset. Drawing the Z again matches, stores the flag and
        // reveals the pager.
        TestSupport.drawOtherGesture(pane);
        TestSupport.drawGesture(pane);
        assertNull(stored(R.string.isGesture));
        TestSupport.drawOtherGesture(pane);
        assertEquals("true", stored(R.string.isGesture));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlpager).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setPasscodeNeedsFourDigitsAndAMatchingConfirmation() throws Exception {
        // With the gesture step marked done, the wizard opens on pager page 1, the passcode step.
        store(R.string.isGesture);
        StartActivity activity = TestSupport.openSetup();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        clickOnPage(activity, com.sollario.setup.SetPasscodeFragment.class, R.id.btnCreate);
        View keypad = activity.findViewById(R.id.password_view);
        View next = activity.findViewById(R.id.tv_next);

        // "123<" types three digits and deletes one, leaving two, so dot 2 is filled with
        // colorPrimary and dot 3 is still the open grey.
        TestSupport.type(keypad, "123<");
        int primary = app.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, TestSupport.dotColour(activity, R.id.pass_display_indicator_2));
        assertEquals(TestSupport.OPEN_DOT, TestSupport.dotColour(activity, R.id.pass_display_indicator_3));
        // Next with only two digits is refused with the too_long_pass toast.
        next.performClick();
        assertEquals(app.getString(R.string.too_long_pass), ShadowToast.getTextOfLatestToast());
        // After clearing, 1234 is entered and the confirmation 1243 does not match, so the
        // indicator group is animated and no passcode is enabled.
        activity.findViewById(R.id.tv_clear).performClick();
        TestSupport.type(keypad, "1234");
        next.performClick();
        TestSupport.type(keypad, "1243");
        next.performClick();
        assertNotNull(activity.findViewById(R.id.layout_indicator_group).getAnimation());
        assertFalse(PasscodePrefs.isPasscodeEnabled(app));

        // The wizard stays in the confirmation step after a mismatch, so typing 1234 again
        // confirms the first entry. That enables the passcode, stores it and sets isPassword.
        TestSupport.type(keypad, "1234");
        next.performClick();
        assertTrue(PasscodePrefs.isPasscodeEnabled(app));
        assertEquals("1234", PasscodePrefs.getPassword(app));
        assertEquals("true", stored(R.string.isPassword));
    }

    @Test
    public void permissionStepAsksForOverlayThenOpensSettings() throws Exception {
        // With gesture and passcode done, the wizard opens on page 2, the permission step, and
        // requests a permission as soon as it opens.
        store(R.string.isGesture);
        store(R.string.isPassword);
        StartActivity activity = TestSupport.openSetup();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        ShadowActivity.PermissionsRequest read = shadowOf(activity).getLastRequestedPermission();
        // Request code 2 is used for both answers. Granting the first request leads to a request
        // for external-storage writing. Denying that one asks for nothing more, so the last
        // request is still the same object.
        activity.onRequestPermissionsResult(2, read.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest write = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, write.requestedPermissions[0]);
        activity.onRequestPermissionsResult(2, write.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(write, shadowOf(activity).getLastRequestedPermission());

        // While overlays are not allowed, OK opens the system overlay-permission screen. Its
        // result, returned once overlays are allowed, stores both isPermission and isLockSet.
        ShadowSettings.setCanDrawOverlays(false);
        clickOnPage(activity, com.sollario.setup.PermissionFragment.class, R.id.btnOk);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals("true", stored(R.string.isPermission));
        assertEquals("true", stored(R.string.isLockSet));

        // A second OK with every step done starts SettingActivity and finishes the wizard;
        // started() skips any other intents queued on the way.
        clickOnPage(activity, com.sollario.setup.PermissionFragment.class, R.id.btnOk);
        assertNotNull(TestSupport.started(activity, SettingActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finishedSetupGoesStraightToSettings() throws Exception {
        // With all three flags stored, opening the wizard leads straight to SettingActivity with
        // no clicks.
        store(R.string.isGesture);
        store(R.string.isPassword);
        store(R.string.isPermission);
        StartActivity activity = TestSupport.openSetup();
        assertNotNull(TestSupport.started(activity, SettingActivity.class));
        assertTrue(activity.isFinishing());
    }
}
