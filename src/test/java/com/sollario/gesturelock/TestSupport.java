package com.sollario.gesturelock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Input as a user gives it, and waits on the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** Starts the activity that the given one started last, as Android would. */
    static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The last intent that the activity started for the given class, skipping others (such as permission requests). */
    static Intent started(Activity from, Class<?> type) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
        }
        return null;
    }

    /** The setup wizard, opened from the launcher's start button. */
    static StartActivity openSetup() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btnStart).performClick();
        return (StartActivity) startNext(splash);
    }

    /** The colour of an empty passcode dot. */
    static final int OPEN_DOT = 0xFF9E9E9E;

    /** The colour in the middle of a passcode dot (graphics mode NATIVE). */
    static int dotColour(Activity activity, int dot) {
        return ((BitmapDrawable) activity.findViewById(dot).getBackground()).getBitmap().getPixel(8, 8);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Draws one stroke through the points (x, y pairs in pixels) on the view, then lets it settle. */
    static void draw(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + xy.length * 10, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
        idleFor(1000);
    }

    /** An L-shaped stroke long enough to be a gesture. */
    static void drawGesture(View view) {
        draw(view, 40, 40, 40, 90, 40, 140, 40, 190, 90, 190, 140, 190, 190, 190);
    }

    /** A Z-shaped stroke, different from drawGesture's. */
    static void drawOtherGesture(View view) {
        draw(view, 40, 40, 100, 40, 160, 40, 100, 110, 40, 180, 100, 180, 160, 180);
    }

    /** Saves a new gesture (drawGesture's) the way the app does, through MainActivity. */
    static void saveGesture() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        drawGesture(activity.findViewById(R.id.gestureOverlayView));
    }

    /** Presses the keypad keys labelled with the given digits, or the delete key for '<'. */
    static void type(View keypad, String keys) {
        for (char c : keys.toCharArray()) {
            String label = c == '<' ? keypad.getContext().getString(R.string.delete) : String.valueOf(c);
            findKey((ViewGroup) keypad, label).performClick();
        }
    }

    private static Button findKey(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.contentEquals(((Button) child).getText())) return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = findKey((ViewGroup) child, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
