/*
 * Robolectric tests for the settings paths that change the gesture, change the passcode or remove
 * it. Each test seeds state through PasscodePrefs or TestSupport. It then opens the target screen
 * by clicking an entry on a freshly set-up SettingActivity. Finally it drives the keypad or
 * gesture pane with TestSupport helpers and checks stored values, hints, animations and finishing
 * state.
 */
package com.sollario.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.view.View;
import android.widget.TextView;

import com.sollario.util.PasscodePrefs;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ChangeGesturePasscodeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks one settings entry and returns the activity that the click asked to start, built by
     * TestSupport.startNext.
     */
    private Activity openFromSettings(int entry) throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(entry).performClick();
        return TestSupport.startNext(settings);
    }

    /**
     * Stores 1234 and turns the passcode on, the state that the gate and edit screens check
     * against.
     */
    private void storePasscode() {
        PasscodePrefs.setPassword(app, "1234");
        PasscodePrefs.setPasscodeEnabled(app, true);
    }

    @Test
    public void passcodeGateOpensGestureChangeOnlyForTheStoredPasscode() throws Exception {
        storePasscode();
        Activity gate = openFromSettings(R.id.tvChangeGesture);
        View keypad = gate.findViewById(R.id.password_view);
        // The right digits in the wrong order set an animation on the indicator row (the shake)
        // and keep the gate open.
        TestSupport.type(keypad, "1243");
        assertNotNull(gate.findViewById(R.id.layout_indicator_group).getAnimation());
        assertFalse(gate.isFinishing());

        // The stored passcode moves on to MainActivity and closes the gate.
        TestSupport.type(keypad, "1234");
        assertNotNull(TestSupport.started(gate, MainActivity.class));
        assertTrue(gate.isFinishing());

        gate = openFromSettings(R.id.tvChangeGesture);
        // Cancel closes the gate without going on.
        gate.findViewById(R.id.tv_cancel).performClick();
        assertTrue(gate.isFinishing());

        // lockVerified is static, so it is reset before the assertion; a failing check then cannot
        // leave it set for later tests.
        MainActivity.lockVerified = true;
        gate = openFromSettings(R.id.tvChangeGesture);
        gate.onBackPressed();
        MainActivity.lockVerified = false;
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
    }

    @Test
    public void newGestureReplacesTheOldOneAndIsConfirmedByRedrawing() throws Exception {
        // With only a gesture saved and no passcode, the gate finishes at once and passes straight
        // to the change screen.
        TestSupport.saveGesture();
        Activity gate = openFromSettings(R.id.tvChangeGesture);
        assertTrue(gate.isFinishing());
        Activity change = TestSupport.startNext(gate);
        // Runs pending main-looper tasks so the change screen is ready before the pane is used.
        TestSupport.idle();
        View pane = change.findViewById(R.id.gestureOverlayView);
        View cancelRow = change.findViewById(R.id.llCancleGesture);
        File gestureFile = new File(app.getFilesDir(), "gestures");

        // A 20-pixel stroke leaves the cancel row hidden, while a full gesture shows it.
        TestSupport.draw(pane, 40, 40, 60, 40);
        assertEquals(View.GONE, cancelRow.getVisibility());
        TestSupport.drawOtherGesture(pane);
        assertEquals(View.VISIBLE, cancelRow.getVisibility());
        // Cancelling discards the first drawing: no gestures file exists afterwards and the row
        // hides again.
        change.findViewById(R.id.ivCancle).performClick();
        assertFalse(gestureFile.exists());
        assertEquals(View.GONE, cancelRow.getVisibility());

        // After the first drawing, the file holds exactly one gesture under the name "Gesture
        // Password".
        TestSupport.drawOtherGesture(pane);
        GestureLibrary saved = GestureLibraries.fromFile(gestureFile);
        assertTrue(saved.load());
        assertEquals(1, saved.getGestures("Gesture Password").size());
        // Confirming with a different shape is rejected and the screen stays open. Redrawing the
        // first shape finishes with RESULT_OK.
        TestSupport.drawGesture(pane);
        assertFalse(change.isFinishing());
        TestSupport.drawOtherGesture(pane);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changePasscodeAsksForTheOldOneFirst() throws Exception {
        storePasscode();
        Activity edit = openFromSettings(R.id.tvChangePasscode);
        View keypad = edit.findViewById(R.id.password_view);
        View next = edit.findViewById(R.id.tv_next);
        TextView hint = (TextView) edit.findViewById(R.id.tv_hint);

        // After three digits and one delete, the third indicator dot is back to its open colour.
        TestSupport.type(keypad, "999<");
        assertEquals(TestSupport.OPEN_DOT, TestSupport.dotColour(edit, R.id.pass_display_indicator_3));
        TestSupport.type(keypad, "99");
        // Four nines are not the old passcode, so the indicators shake and the hint still asks for
        // the old one.
        next.performClick();
        assertNotNull(edit.findViewById(R.id.layout_indicator_group).getAnimation());
        assertEquals(app.getString(R.string.enter_old_passcode), hint.getText().toString());

        // The old passcode moves on to a new one, which must be typed twice. The matching second
        // entry stores it and closes the screen.
        TestSupport.type(keypad, "1234");
        next.performClick();
        assertEquals(app.getString(R.string.enter_a_passcode), hint.getText().toString());
        TestSupport.type(keypad, "5678");
        next.performClick();
        TestSupport.type(keypad, "5678");
        next.performClick();
        assertEquals("5678", PasscodePrefs.getPassword(app));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void destroyPasscodeNeedsTheStoredOne() throws Exception {
        storePasscode();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With the passcode on, clicking the switch turns it off and so opens the destroy flow.
        settings.findViewById(R.id.swPasscode).performClick();
        Activity edit = TestSupport.startNext(settings);
        View keypad = edit.findViewById(R.id.password_view);

        // A wrong entry keeps the passcode on and the screen open. The stored one turns it off,
        // resets the password to PasscodePrefs.nullValue and closes the screen.
        TestSupport.type(keypad, "1111");
        edit.findViewById(R.id.tv_next).performClick();
        assertTrue(PasscodePrefs.isPasscodeEnabled(app));
        assertFalse(edit.isFinishing());

        TestSupport.type(keypad, "1234");
        edit.findViewById(R.id.tv_next).performClick();
        assertFalse(PasscodePrefs.isPasscodeEnabled(app));
        assertEquals(PasscodePrefs.nullValue, PasscodePrefs.getPassword(app));
        assertTrue(edit.isFinishing());
    }
}
