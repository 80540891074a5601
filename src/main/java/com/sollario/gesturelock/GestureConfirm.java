/*
 * Shows a full-screen lock overlay, added through the WindowManager above other windows, that is
 * dismissed by drawing a gesture from the saved gesture library or by typing a four-digit PIN on a
 * pad that a toggle swaps in. onCreate builds the overlay only when the stored lock flag reads
 * "true"; otherwise it finishes at once. The PIN pad keeps its progress in the four dot images and
 * the enteredPin string, and checkPassword runs when the fourth dot fills. Both unlock paths
 * remove the overlay, interrupt the clock thread and unregister the call listener before
 * finishing. While the lock is up, a call state listener takes the overlay down when a call rings
 * or is answered and adds it back when the line goes idle.
 */
package com.sollario.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.util.AppConfig;
import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;
import com.sollario.receiver.lockScreenReceiverForDefaultPass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GestureConfirm extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener {
    /**
     * The "gestures" file in the app's private files directory, which gestureLibrary is read from.
     */
    private File gestureFile;
    MediaPlayer unlockPlayer;
    /**
     * Gates the extra feedback in vibrateOnUnlock and playUnlockSound; both flags start false.
     */
    private boolean vibrateEnabled;
    private boolean soundEnabled;
    private LinearLayout backgroundLayout;
    TextView deleteView;
    ImageView firstDot;
    ImageView secondDot;
    ImageView thirdDot;
    ImageView fourthDot;
    ImageButton buttonOne;
    ImageButton buttonTwo;
    ImageButton buttonThree;
    ImageButton buttonFour;
    ImageButton buttonFive;
    ImageButton buttonSix;
    ImageButton buttonSeven;
    ImageButton buttonEight;
    ImageButton buttonNine;
    ImageButton buttonZero;
    /**
     * Digits typed so far; the first digit of an attempt replaces it rather than appending, so a
     * value left from an earlier attempt never carries over.
     */
    private String enteredPin;
    /**
     * PIN to match; it stays "" unless PasscodePrefs returns something other than its nullValue,
     * and a four-digit entry can never equal "".
     */
    private String savedPassword = "";
    private GestureLibrary gestureLibrary;
    private int callState;
    private WindowManager windowManager;
    /**
     * Shared by the first addView in onCreate and by the re-add in CallStateListener, so the
     * overlay comes back with the same full-screen settings.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Root of the whole lock UI; set to null after an unlock removes it, so onDestroy does not try
     * to remove it a second time.
     */
    private RelativeLayout overlayLayout;
    private LockScreenServiceForDefaultPass lockService;
    private lockScreenReceiverForDefaultPass lockReceiver;
    private RelativeLayout lockLayout;
    private TextView dateView;
    private TextView timeView;
    private GestureOverlayView gestureOverlay;
    private TextView gestureHint;
    private LinearLayout passwordContainer;
    private ImageView modeToggle;
    /**
     * True while the gesture surface is shown, false while the PIN pad is shown; flipped only by
     * the modeToggle click handler.
     */
    private boolean showingGesture = true;
    /**
     * Runs ClockTicker; it is interrupted on unlock so the per-second clock updates stop.
     */
    private Thread clockThread;
    /**
     * Kept so the same listener instance can be unregistered with LISTEN_NONE in
     * stopClockAndCallListener.
     */
    private CallStateListener callListener;


    /**
     * Inflates the PIN pad, binds its dots and keys to the fields, and returns the view for
     * modeToggle to place in passwordContainer. Each call builds a fresh view with empty dots and
     * rebinds the fields, so the handlers always act on the pad on screen.
     */
    private View inflatePinPad(View view) {
        LayoutInflater inflater = getLayoutInflater();
        View vi = inflater.inflate(R.layout.frag2, null);

        backgroundLayout = (LinearLayout) vi.findViewById(R.id.loutBackground);

        deleteView = (TextView) vi.findViewById(R.id.choosedeletecancel);
        firstDot = (ImageView) vi.findViewById(R.id.choosefirst);
        secondDot = (ImageView) vi.findViewById(R.id.choosesceond);
        thirdDot = (ImageView) vi.findViewById(R.id.choosethird);
        fourthDot = (ImageView) vi.findViewById(R.id.choosefour);
        buttonOne = (ImageButton) vi.findViewById(R.id.btnchooseone);
        buttonTwo = (ImageButton) vi.findViewById(R.id.btnchoosetwo);
        buttonThree = (ImageButton) vi.findViewById(R.id.btnchoosethree);
        buttonFour = (ImageButton) vi.findViewById(R.id.btnchoosefour);
        buttonFive = (ImageButton) vi.findViewById(R.id.btnchoosefive);
        buttonSix = (ImageButton) vi.findViewById(R.id.btnchoosesix);
        buttonSeven = (ImageButton) vi.findViewById(R.id.btnchooseseven);
        buttonEight = (ImageButton) vi.findViewById(R.id.btnchooseeight);
        buttonNine = (ImageButton) vi.findViewById(R.id.btnchoosenine);
        buttonZero = (ImageButton) vi.findViewById(R.id.btnchoosezero);


        // The first dot whose drawable is null gets filled and the digit is added. Pressing 4, 2,
        // 7, 1 gives "4", "42", "427", then "4271" with checkPassword. When all four dots are
        // full, a press does nothing.
        buttonOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty first dot means a new attempt, so the digit is assigned instead of
                // appended.
                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "1";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "1";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "1";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "1";
                    // Only the fourth digit triggers the comparison, so checkPassword always sees
                    // exactly four characters.
                    checkPassword();

                }


            }
        });

        // Keys two through zero repeat the key-one logic with their own digit; any change to the
        // filling rule has to be made in all ten handlers.
        buttonTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "2";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "2";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "2";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "2";
                    checkPassword();

                }


            }
        });

        buttonThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "3";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "3";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "3";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "3";
                    checkPassword();

                }


            }
        });

        buttonFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "4";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "4";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "4";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "4";
                    checkPassword();

                }


            }
        });

        buttonFive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "5";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "5";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "5";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "5";
                    checkPassword();

                }


            }
        });

        buttonSix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "6";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "6";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "6";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "6";
                    checkPassword();

                }


            }
        });

        buttonSeven.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "7";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "7";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "7";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "7";
                    checkPassword();

                }


            }
        });

        buttonEight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "8";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "8";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "8";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "8";
                    checkPassword();

                }


            }
        });

        buttonNine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "9";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "9";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "9";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "9";
                    checkPassword();

                }


            }
        });

        buttonZero.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (firstDot.getDrawable() == null) {

                    firstDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = "0";

                } else if (secondDot.getDrawable() == null) {
                    secondDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "0";

                } else if (thirdDot.getDrawable() == null) {
                    thirdDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "0";

                } else if (fourthDot.getDrawable() == null) {
                    fourthDot.setImageResource(R.drawable.pin_full_dot);
                    enteredPin = enteredPin + "0";
                    checkPassword();

                }


            }
        });


        // Walks back from the fourth dot, clears the last filled one and trims one digit. With
        // three dots filled and "427", the third dot empties and enteredPin becomes "42".
        deleteView.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                try {

                    // Clear the last filled dot and drop its digit
                    if (fourthDot.getDrawable() == null) {
                        if (thirdDot.getDrawable() == null) {
                            if (secondDot.getDrawable() == null) {
                                // No dot is filled, so there is nothing to remove; it only logs.
                                if (firstDot.getDrawable() == null) {
                                    Log.e("password not enterd",
                                            "password not enterd");
                                } else {

                                    // The first dot is cleared without trimming the string; the
                                    // leftover digit is harmless because the next key press on the
                                    // empty first dot overwrites enteredPin.
                                    firstDot.setImageDrawable(null);
                                }
                            } else {

                                secondDot.setImageDrawable(null);
                                // The guard keeps substring from running on a null or empty
                                // string.
                                if (enteredPin != null && enteredPin.length() > 0) {
                                    enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                                }
                            }

                        } else {

                            thirdDot.setImageDrawable(null);
                            if (enteredPin != null && enteredPin.length() > 0) {
                                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                            }
                        }
                    } else {

                        fourthDot.setImageDrawable(null);
                        if (enteredPin != null && enteredPin.length() > 0) {
                            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return vi;
    }

    /**
     * Registers for call-state changes. It is called last in onCreate, after the overlay is added,
     * so the listener's removeView calls have an attached view to remove.
     */
    private void listenForCalls() {
        TelephonyManager telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        callListener = new CallStateListener();
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    // The lock is passed: stop its clock and stop re-adding it when a call ends
    private void stopClockAndCallListener() {
        // Both unlock paths call this before finish, so a later idle callback cannot add the
        // overlay back after the lock has been passed.
        clockThread.interrupt();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Compares the four-digit entry with savedPassword. A match gives the unlock feedback and
     * tears the lock down; a mismatch empties the dots and shakes the pad.
     */
    private void checkPassword() {

        if (enteredPin.equals(savedPassword)) {
            vibrateOnUnlock();
            playUnlockSound();
            // The overlay is removed once; nulling the field keeps onDestroy from removing it
            // again.
            if (overlayLayout != null) {
                windowManager.removeView(overlayLayout);
                overlayLayout = null;
            }
            // This must happen before finish so the clock thread stops and the call listener can
            // no longer re-add the overlay.
            stopClockAndCallListener();
            finish();
        } else {


            // Emptying all dots makes the next key press start at the first dot, which also resets
            // enteredPin.
            firstDot.setImageDrawable(null);
            secondDot.setImageDrawable(null);
            thirdDot.setImageDrawable(null);
            fourthDot.setImageDrawable(null);
            showWrongPassword();
        }

    }

    /**
     * A new player is created for each unlock and only when soundEnabled is set.
     */
    private void playUnlockSound() {
        if (soundEnabled) {
            unlockPlayer = MediaPlayer.create(GestureConfirm.this, R.raw.unlock_sound);
            unlockPlayer.start();
        }
    }

    private void vibrateOnUnlock() {
        if (vibrateEnabled) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 600 milliseconds, only when vibrateEnabled is set.
            v.vibrate(600);
        }
    }

    /**
     * Called every second from ClockTicker's background thread; the work is posted with
     * runOnUiThread because views must be changed on the UI thread. "hh:mm aa" gives zero-padded
     * 12-hour time with a marker; in an English locale 9:05 in the evening shows as "09:05 PM".
     */
    public void updateClock() {
        runOnUiThread(new Runnable() { // This is to update the GUI with Clock.
            public void run() {
                try {
                    Date dt = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                    String curTime = sdf.format(dt);
                    timeView.setText(curTime);
                    Log.d("test1", "run: " + curTime);
                } catch (Exception e) {
                    Log.d("test1", "run: " + e.getMessage());
                }
            }
        });

    }

    /**
     * Called from checkPassword on a mismatch: shakes the linearLayout3 view inside the overlay
     * and vibrates for 600 milliseconds, whether or not vibrateEnabled is set.
     */
    protected void showWrongPassword() {
        runOnUiThread(new Thread() {
            public void run() {
                Animation shake = AnimationUtils.loadAnimation(GestureConfirm.this, R.anim.anim_shake);
                overlayLayout.findViewById(R.id.linearLayout3).startAnimation(shake);
            }
        });
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(600);

    }

    // To  disable hardware back button
    @Override
    public void onBackPressed() {
        // to prevent going back
        return;
    }

    /**
     * Builds and shows the lock only when the stored isLock value equals "true". A missing value
     * or any other value finishes the activity without showing anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Hide the status and navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Full-screen, translucent window of the system error type. FLAG_NOT_FOCUSABLE keeps key
        // focus away from it while touches still reach it.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        PrefsStore prefsStore = new PrefsStore();
        // load the gesture library


        gestureFile = new File(getFilesDir(), "gestures");
        // If the file does not exist, load reads nothing, recognize later finds no match, and the
        // PIN pad is the only way to unlock.
        gestureLibrary = GestureLibraries.fromFile(gestureFile);
        gestureLibrary.load();


        // The first check keeps the equals call below from running on null.
        if (prefsStore.getString(getString(R.string.PreferenceName),
                getString(R.string.isLock), this) != null) {
            if (prefsStore.getString(getString(R.string.PreferenceName),
                    getString(R.string.isLock), this)
                    .equals("true")) {
                windowManager = (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                // The overlay is created on the base context and attached through the
                // application's window manager, so it is a separate window from this activity's
                // own.
                overlayLayout = new RelativeLayout(getBaseContext());
                // The activity window gets the same parameters as the overlay.
                getWindow().setAttributes(layoutParams);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // Hide the status bar
                    overlayLayout
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                // On KitKat and later, this second call replaces the flags set just above with the
                // immersive set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // Hide the status and navigation
                    // bars in immersive mode
                    overlayLayout
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
                // The layout is inflated into overlayLayout, so every later view lookup has to go
                // through overlayLayout rather than the activity.
                View.inflate(this, R.layout.gesture_confirm, overlayLayout);
                lockService = new LockScreenServiceForDefaultPass();
                lockReceiver = new lockScreenReceiverForDefaultPass();
                gestureOverlay = (GestureOverlayView) overlayLayout
                        .findViewById(R.id.gestureOverlayViewConfirm);
                gestureOverlay.addOnGesturePerformedListener(this);

                // savedPassword is replaced only when the stored password differs from
                // PasscodePrefs.nullValue; otherwise it stays "".
                if (!PasscodePrefs.getPassword(this).equals(
                        PasscodePrefs.nullValue))
                    savedPassword = PasscodePrefs.getPassword(this);

                lockLayout = (RelativeLayout) overlayLayout.findViewById(R.id.rlLock);
                passwordContainer = (LinearLayout) overlayLayout.findViewById(R.id.llPasswordView);
                modeToggle = (ImageView) overlayLayout.findViewById(R.id.ivChangeMode);

                dateView = (TextView) overlayLayout.findViewById(R.id.txtDate);
                timeView = (TextView) overlayLayout.findViewById(R.id.txtTime);
                gestureHint = (TextView) overlayLayout.findViewById(R.id.txtGesture);

                // Both preference fields point at the same "time" file; its imageFrom key chooses
                // where the background comes from.
                AppConfig.imagePrefs = getSharedPreferences("time", MODE_PRIVATE);
                AppConfig.positionPrefs = getSharedPreferences("time", MODE_PRIVATE);

                String imageFrom = AppConfig.imagePrefs.getString("imageFrom", "");

                // "wallpapergrid" indexes AppConfig.wallpaperResIds with the saved position, which
                // defaults to 0. "gallery" decodes the Base64 image_data string into a bitmap. Any
                // other value leaves the layout's own background in place.
                if (imageFrom.equals("wallpapergrid")) {
                    int position = AppConfig.positionPrefs.getInt("position", 0);
                    Log.d("posioioiooi", "" + position);
                    lockLayout.setBackgroundResource(AppConfig.wallpaperResIds[position]);
                } else if (imageFrom.equals("gallery")) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("time", MODE_PRIVATE);
                    String previousImage = prefs.getString("image_data", "");
                    Log.e("previos", previousImage);
                    // An empty stored string skips decoding and leaves the layout's own background
                    // in place.
                    if (!previousImage.equalsIgnoreCase("")) {
                        byte[] b = Base64.decode(previousImage, Base64.DEFAULT);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        // setBackground exists only from Jelly Bean on, so older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            lockLayout.setBackground(drawable);
                        } else {
                            lockLayout.setBackgroundDrawable(drawable);
                        }
                    }
                }

                // Swaps between the gesture surface and the PIN pad and changes the toggle icon to
                // show the other mode.
                modeToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showingGesture) {
                            showingGesture = false;
                            // A new pad is inflated on every switch to PIN mode, so its dots
                            // always start empty.
                            View pad = inflatePinPad(null);
                            passwordContainer.removeAllViews();
                            passwordContainer.addView(pad);
                            gestureOverlay.setVisibility(View.GONE);
                            passwordContainer.setVisibility(View.VISIBLE);
                            gestureHint.setVisibility(View.GONE);
                            modeToggle.setImageResource(R.mipmap.gesture);
                        } else {
                            // Returning to gestures only hides the pad; the next switch to PIN
                            // mode replaces it with a fresh one.
                            showingGesture = true;
                            gestureOverlay.setVisibility(View.VISIBLE);
                            gestureHint.setVisibility(View.VISIBLE);
                            passwordContainer.setVisibility(View.GONE);
                            modeToggle.setImageResource(R.mipmap.lock);
                        }
                    }
                });

                // The first tick runs immediately, so the time shows as soon as the thread starts.
                clockThread = new Thread(new ClockTicker());
                clockThread.start();

                // Set once and not refreshed by the clock thread. The pattern gives the full
                // weekday, the full month name and the day without padding.
                String dateString = new SimpleDateFormat("EEEE, MMMM d")
                        .format(Calendar.getInstance().getTime());
                dateView.setText(dateString);
                // The overlay is added only after all its views are set up, and before
                // listenForCalls, so call events always find it attached.
                windowManager.addView(overlayLayout, layoutParams);
                listenForCalls();

            } else {
                finish();
            }

        } else {
            finish();
        }

    }

    /**
     * The parent check matters because a ringing or answered call removes the overlay while
     * leaving overlayLayout set. The unlock paths set it to null, so this step is skipped after an
     * unlock.
     */
    @Override
    protected void onDestroy() {

        // a ringing or answered call has removed the overlay already
        if (windowManager != null && overlayLayout != null && overlayLayout.getParent() != null)
            windowManager.removeView(overlayLayout);
        super.onDestroy();
    }

    /**
     * Matches the drawn gesture against the library, best score first. Any stored gesture whose
     * top score is above 3.0 unlocks, and its name is not compared. An empty result makes the
     * get(0) in the log throw, which the catch below logs, so nothing unlocks.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {

        try {
            ArrayList<Prediction> predictions = gestureLibrary
                    .recognize(gesture);
            Log.e("getsure", "getsure perfromed ");
            Log.e("getsure store", " " + predictions.size());
            Log.e("getsure store", " " + predictions.get(0));
            if (predictions.size() > 0
                    && predictions.get(0).score > 3.0) {
                Log.e("getsure", " "
                        + predictions.get(0).name);
                // Same teardown order as a PIN match: remove the overlay, null it, stop the clock
                // and listener, then finish.
                windowManager.removeView(overlayLayout);
                overlayLayout = null;
                stopClockAndCallListener();
                finish();
            }
        } catch (Exception e) {
            Log.e("error", " " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Refreshes the time view, then sleeps one second, until its thread is interrupted.
     */
    class ClockTicker implements Runnable {
        @Override
        public void run() {

            while (!Thread.currentThread().isInterrupted()) {

                try {
                    updateClock(); // refreshes the time view
                    Thread.sleep(1000); // every second
                } catch (InterruptedException e) {
                    // When sleep is interrupted it throws InterruptedException and clears the
                    // interrupt flag. Setting the flag again lets the while condition see it and
                    // end the loop; without this the thread would keep running after unlock.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }

            }

        }
    }

    // Call state listener
    private class CallStateListener extends PhoneStateListener {
        /**
         * Hides the lock while a call is ringing or answered, so the phone screen can be reached.
         * It adds the lock back when the line goes idle.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only the window is removed and overlayLayout stays set, so the idle branch can add
            // the same view back. A removeView on a view that is not attached throws, and the
            // catch absorbs it.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                try {
                    // phone ringing
                    windowManager.removeView(overlayLayout);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                try {
                    windowManager.removeView(overlayLayout);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Adds the overlay back with the shared parameters. If the view is already attached,
            // addView throws and the catch absorbs it.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                try {
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    windowManager.addView(overlayLayout, layoutParams);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
