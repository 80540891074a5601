/*
 * Runs first-time lock setup as three ViewPager steps (draw a gesture, set a four-digit passcode,
 * allow drawing over other apps) and hands off to SettingActivity once all three are recorded.
 * Each finished step writes a "true" flag through PrefsStore. initPages reads these flags at start
 * to skip steps already done, and onPageSelected rereads them to set the static pagerLocked field,
 * which the pager's touch listener uses to decide whether swipes get through. showStep swaps the
 * pager for the gesture or passcode panel, and finishing that panel brings the pager back. A
 * gesture is saved to an internal file and then must be redrawn and recognized to count, while the
 * passcode panel is a small state machine driven by the action string.
 */
package com.sollario.gesturelock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.setup.CreateGestureFragment;
import com.sollario.setup.PermissionFragment;
import com.sollario.setup.SetPasscodeFragment;
import com.sollario.util.AppConfig;
import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;
import com.sollario.view.PasswordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class StartActivity extends AppCompatActivity implements GestureOverlayView.OnGesturePerformedListener, View.OnClickListener {
    /**
     * Set to the current activity at the end of initViews; being static, it holds whichever
     * instance ran initViews last.
     */
    public static StartActivity instance;
    RelativeLayout pagerLayout;
    ViewPager viewPager;
    CircleIndicator pageIndicator;
    LinearLayout gestureLayout,cancelGestureLayout, passwordLayout;
    TextView gestureTitle;
    GestureOverlayView gestureOverlay;
    ImageView gestureImage,cancelImage;
    /**
     * Latest stroke from the overlay: cleared when a capture starts, set when it ends, written by
     * saveGesture and carried across recreation in the saved-instance bundle.
     */
    Gesture gesture;
    /**
     * Loaded from gestureFile right after saving; onGesturePerformed matches the confirming stroke
     * against it. The cancel click sets it back to null.
     */
    GestureLibrary gestureLibrary;

    PrefsStore preferenceHelper;
    /**
     * File named "gestures" under getFilesDir that holds the single saved gesture.
     */
    private File gestureFile;
    /**
     * Entry taken in the create_new state, kept so the confirm state compares against it,
     * including after failed confirmations.
     */
    private String firstPasscode = "";
    /**
     * Saved passcode loaded in initViews and compared against input in the change and destroy
     * states; stays empty when none is stored.
     */
    private String storedPasscode = "";
    private String inputPasscode = "";
    private String confirmPasscode = "";
    /**
     * True means the current step is done: the touch listener then returns false and swipes reach
     * the pager. When false the listener consumes them. Static, so shared by every instance.
     */
    private static boolean pagerLocked;
    Toast toast;



    private long lastInputNanos;


    /**
     * Passcode panel state: create_new, confirm, change or destroy. onClick moves create_new to
     * confirm on a four-digit entry, and change to create_new once the old passcode matches.
     */
    String action = "passcode_action_create_new";    //Default value for action

    /**
     * Page index equals the order of addPage calls; titles are kept in a list parallel to the
     * fragments.
     */
    static class GesturePagerAdapter extends FragmentPagerAdapter{

        private final List<Fragment> pageFragments = new ArrayList<Fragment>();
        private final List<String> pageTitles = new ArrayList<String>();

        public GesturePagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return pageFragments.get(position);
        }

        public void addPage(final Fragment fragment, final String title) {
            pageFragments.add(fragment);
            pageTitles.add(title);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }

    private CreateGestureFragment createGesturePage;
    private SetPasscodeFragment setPasswordPage;
    private PermissionFragment permissionPage;
    private GesturePagerAdapter pagerAdapter;



    /**
     * Returns whether the two entries are equal and, on a mismatch, shakes the dot row; used when
     * confirming a new passcode.
     */
    private boolean passcodesMatch(final String first, final String second){

        if(first.equals(second)){
            return true;
        }else {
            AppConfig.shakeView(getApplicationContext(),indicatorGroup);
            return false;
        }
    }

    private void updateDotsFor(final String passcode) {
        fillDots(passcode.length());
    }

    /**
     * Same check and shake as passcodesMatch, used to verify the stored passcode in the change and
     * destroy states.
     */
    private boolean comparePasscodes(final String first, final String second) {
        if (first.equals(second)) {
            return true;
        } else {

            AppConfig.shakeView(getApplicationContext(),indicatorGroup);
            return false;
        }
    }
    private LinearLayout indicatorGroup;
    private ImageView[] dotIndicators;
    private ImageView passIndicator1;
    private ImageView passIndicator2;
    private ImageView passIndicator3;
    private ImageView passIndicator4;
    private PasswordView passwordView;
    private TextView hintText;
    private TextView clearButton;
    private TextView nextButton;
    private PasswordView.PasswordCallback passwordListener;


    /**
     * Deleting the file first leaves the library holding only this one entry, and reloading from
     * disk means recognition runs against what was actually written. The result is OK when a
     * gesture existed and CANCELED otherwise.
     */
    public void saveGesture() {

        if (gesture != null) {
            // Gesture exist, delete it first.
            if (gestureFile.exists()) {
                gestureFile.delete();
            }

            gestureLibrary = GestureLibraries.fromFile(gestureFile);
            gestureLibrary.addGesture("Gesture Password", gesture);
            gestureLibrary.save();

            // Reload Gesture
            gestureLibrary = GestureLibraries.fromFile(gestureFile);
            gestureLibrary.load();


            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }


    }


    /**
     * Fills the first length dots and opens the rest: for length 2, dots 0 and 1 get dot_fill and
     * dots 2 and 3 get dot_open. Any length of 4 or more fills all four.
     */
    private void fillDots(final int length) {
        for (int i = 0; i < dotIndicators.length; i++) {
            dotIndicators[i].setBackgroundResource(i < length ? R.mipmap.dot_fill : R.mipmap.dot_open);
        }
    }

    /**
     * Handles the return from the overlay settings screen opened by showStep case 3 with request
     * code 1. It asks again for storage read access if missing, then records the permission and
     * lock-set flags only when drawing over apps is now allowed. It does not move the pager.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Settings.canDrawOverlays(this)) {

                    preferenceHelper.putString(getString(R.string.PreferenceName), getString(R.string.isPermission), "true", StartActivity.this);
                    preferenceHelper.putString(getString(R.string.PreferenceName), getString(R.string.isLockSet), "true", StartActivity.this);
                }
            }
        }
    }

    /**
     * Init pager adapter and skip the setup steps already done
     */
    private void initPages() {
        createGesturePage = new CreateGestureFragment();
        setPasswordPage = new SetPasscodeFragment();
        permissionPage = new PermissionFragment();

        pagerAdapter = new GesturePagerAdapter(getSupportFragmentManager());

        pagerAdapter.addPage(createGesturePage, "createGesture");
        pagerAdapter.addPage(setPasswordPage, "setPassword");
        pagerAdapter.addPage(permissionPage, "permission");


        // With three pages, a limit of 2 keeps every fragment attached whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        // Flags are checked in order, each only if the one before is "true". Gesture done jumps to
        // page 1, gesture and passcode done jumps to page 2, and all three done opens
        // SettingActivity and finishes. A missing or non-"true" flag stops the chain and leaves
        // pagerLocked false, so swiping past the unfinished step is blocked.
        if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isGesture),StartActivity.this)!=null){

            if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isGesture),StartActivity.this).equals("true")) {
                pagerLocked = true;
                viewPager.setCurrentItem(1);

                if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPassword),StartActivity.this)!=null){


                    if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPassword),StartActivity.this).equals("true")) {
                        pagerLocked = true;
                        viewPager.setCurrentItem(2);
                        if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPermission),StartActivity.this)!=null){

                            if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPermission),StartActivity.this).equals("true")) {
                                pagerLocked = true;
                                // finish only schedules closing, so onCreate still goes on to
                                // initViews after this returns.
                                startActivity(new Intent(this,SettingActivity.class));
                                finish();
                            }else {
                                pagerLocked = false;
                            }

                        }else {
                            pagerLocked = false;
                        }

                    }else {
                        pagerLocked = false;
                    }

                }else {
                    pagerLocked = false;
                }

            }else {
                pagerLocked = false;
            }
        }else {
            pagerLocked = false;
        }

    }


    private void initViews() {
        // Loads the stored passcode only when one is set; PasscodePrefs.nullValue marks none.
        if(!PasscodePrefs.getPassword(StartActivity.this).equals(PasscodePrefs.nullValue)){

            storedPasscode = PasscodePrefs.getPassword(StartActivity.this);

        }



        passwordView = (PasswordView) findViewById(R.id.password_view);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        nextButton = (TextView) findViewById(R.id.tv_next);
        hintText = (TextView) findViewById(R.id.tv_hint);

        indicatorGroup = (LinearLayout) findViewById(R.id.layout_indicator_group);
        passIndicator1 = (ImageView) findViewById(R.id.pass_display_indicator_1);
        passIndicator2 = (ImageView) findViewById(R.id.pass_display_indicator_2);
        passIndicator3 = (ImageView) findViewById(R.id.pass_display_indicator_3);
        passIndicator4 = (ImageView) findViewById(R.id.pass_display_indicator_4);
        // Array order matches digit position; fillDots and clearDots index it, and clearDots
        // assumes exactly four entries.
        dotIndicators = new ImageView[]{passIndicator1, passIndicator2, passIndicator3, passIndicator4};

        passwordListener = new PasswordInputListener();
        passwordView.setListener(passwordListener);

        // The hint follows the starting action; with the default create_new it asks for a new
        // passcode.
        if(action.equals("passcode_action_create_new")){
            hintText.setText(getString(R.string.enter_a_passcode));
        }else if(action.equals("passcode_action_destroy")){
            hintText.setText(getString(R.string.enter_old_passcode));
        }else if(action.equals("passcode_action_change")){
            hintText.setText(getString(R.string.enter_old_passcode));
        }else {
            Log.d("Oncreat","Dont know action");
        }

        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        instance = this;
    }

    /**
     * Caps the field at four characters and redraws the dots from what remains: "123456" becomes
     * "1234" with four filled dots. After a clear it shows all dots open.
     */
    private void trimPasscode() {
        final String passcode = passwordView.getPassword();

        if (passcode.length() >= 4) {
            passwordView.setPassword(passcode.substring(0, 4));
        }
        updateDotsFor(passwordView.getPassword());
    }

    /**
     * Disables the passcode and stores the nullValue marker, so initViews afterwards treats no
     * passcode as set.
     */
    private void resetPasscode() {
        PasscodePrefs.setPasscodeEnabled(this, false);
        PasscodePrefs.setPassword(this, PasscodePrefs.nullValue);

    }

    /**
     * Opens all four dots regardless of the field; callers run it right after clearing the entry.
     */
    private void clearDots() {
        for (int i = 0; i < 4; i++) {
            dotIndicators[i].setBackgroundResource(R.mipmap.dot_open);
        }
    }


    /**
     * Reuses the single toast field, creating it on first use.
     */
    public void showToast(String msg) {
        try {
            // Throws while no toast has been made yet
            toast.getView().isShown();
            toast.setText(msg);
        } catch (Exception e) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }
        toast.show();
    }


    /**
     * 1 shows the gesture panel and 2 the passcode panel. 3 opens the system overlay screen only
     * when the permission is missing, and its result arrives in onActivityResult with code 1. 4
     * marks the lock as set, opens SettingActivity and finishes. Any other value does nothing.
     */
    public void showStep(int from) {
        switch (from) {
            case 1:
                gestureTitle.setText("Create New Gesture");
                pagerLayout.setVisibility(View.GONE);
                gestureLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.GONE);
                break;
            case 2:
                pagerLayout.setVisibility(View.GONE);
                gestureLayout.setVisibility(View.GONE);
                passwordLayout.setVisibility(View.VISIBLE);

                break;
            case 3:
                // Below API 23 case 3 does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if(!Settings.canDrawOverlays(this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            case 4:
                startActivity(new Intent(this,SettingActivity.class));
                preferenceHelper.putString(getString(R.string.PreferenceName), getString(R.string.isLockSet), "true", StartActivity.this);
                finish();
                break;
        }

    }

    /**
     * Back always returns to SplashActivity and closes this screen instead of the default
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,SplashActivity.class));
        finish();
    }

    /**
     * One handler for the gesture cancel icon and the passcode Clear and Next buttons, told apart
     * by view id.
     */
    @Override
    public void onClick(final View view) {
        // Cancel drops the pending gesture and its file, then replaces the performed listener with
        // a fresh capture listener so the next stroke starts over.
        if (view.getId() == R.id.ivCancle) {
            gesture = null;
            gestureLibrary = null;
            gestureFile.delete();
            cancelGestureLayout.setVisibility(View.GONE);
            gestureTitle.setText("Create New Gesture");
            gestureOverlay.removeAllOnGesturePerformedListeners();
            gestureOverlay.addOnGestureListener(new GestureCaptureListener());

        }else if (view.getId() == R.id.tv_clear) {

            passwordView.clearPassword();
            trimPasscode();
            clearDots();
        } else if (view.getId() == R.id.tv_next) {

            // Next needs exactly four digits. The too_long_pass toast also fires for shorter
            // entries, since onPasswordChanged never lets more than four through.
            if (action.equals("passcode_action_create_new")) {

                if (passwordView.getPassword().length() == 4) {
                    //strore firstPasscode
                    firstPasscode = passwordView.getPassword();
                    nextButton.setText(getString(R.string.common_str_done));
                    hintText.setText(R.string.confirm_passcode);

                    passwordView.clearPassword();
                    trimPasscode();
                    action = "passcode_action_confirm";
                    clearDots();
                } else {

                    showToast(getString(R.string.too_long_pass));

                }
            } else if (action.equals("passcode_action_confirm")) {
                // On a match the passcode is saved and enabled, the isPassword flag is set, and
                // the pager returns with swiping unlocked. On a mismatch action stays confirm and
                // firstPasscode is kept, so the next try is checked against the same first entry.
                // The field is cleared either way.
                nextButton.setText(R.string.common_str_done);
                confirmPasscode = passwordView.getPassword();
                if (passcodesMatch(firstPasscode, confirmPasscode)) {
                    PasscodePrefs.setPassword(this, confirmPasscode);
                    PasscodePrefs.setPasscodeEnabled(this, true);
                    (new PrefsStore()).putString(getString(R.string.PreferenceName), getString(R.string.isPassword), "true", StartActivity.this);
                    pagerLayout.setVisibility(View.VISIBLE);
                    gestureLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    setPasswordPage.hideButton();
                    pagerLocked = true;
                }
                passwordView.clearPassword();
                trimPasscode();
                clearDots();

            } else if (action.equals("passcode_action_change")) {


                // A correct old passcode switches to create_new so the next entries set a new one;
                // a wrong one only clears the entry.
                inputPasscode = passwordView.getPassword();
                    if (comparePasscodes(inputPasscode, storedPasscode)) {
                        action = "passcode_action_create_new";
                        passwordView.clearPassword();
                        trimPasscode();
                        clearDots();
                        nextButton.setText(R.string.common_str_next);
                        hintText.setText(R.string.enter_a_passcode);
                    } else {

                        passwordView.clearPassword();
                        trimPasscode();
                        clearDots();
                    }


            } else if (action.equals("passcode_action_destroy")) {

                // A correct passcode removes it through resetPasscode; on that path the field and
                // dots are left as they are.
                inputPasscode = passwordView.getPassword();

                if (comparePasscodes(inputPasscode, storedPasscode)) {
                    resetPasscode();
                } else {

                    passwordView.clearPassword();
                    trimPasscode();
                    clearDots();
                }


            }
        }
    }



    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because saveGesture and the cancel click both rely on it.
        gestureFile = new File(getFilesDir(), "gestures");

        setContentView(R.layout.activity_start);

        preferenceHelper =new PrefsStore();
        pagerLayout =(RelativeLayout) findViewById(R.id.rlpager);
        viewPager= (ViewPager) findViewById(R.id.viewPager);

        pageIndicator= (CircleIndicator) findViewById(R.id.circlePageIndicator);
        gestureLayout=(LinearLayout) findViewById(R.id.llGesture);
        passwordLayout=(LinearLayout) findViewById(R.id.llPassword);
        cancelGestureLayout=(LinearLayout) findViewById(R.id.llCancleGesture);
        gestureTitle=(TextView) findViewById(R.id.txtCreateGetusre);
        gestureOverlay=(GestureOverlayView) findViewById(R.id.gestureOverlayView);
        gestureImage=(ImageView) findViewById(R.id.ivGesture);
        cancelImage=(ImageView) findViewById(R.id.ivCancle);

        // Capturing starts here; once a gesture is saved the overlay hands over to
        // onGesturePerformed.
        gestureOverlay.addOnGestureListener(new GestureCaptureListener());
        // initPages may already start SettingActivity and finish, but initViews still runs after
        // it, and it must run before any click because it builds dotIndicators.
        initPages();
        initViews();

        cancelImage.setOnClickListener(this);


        // Swiping is consumed until the current step is done
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return !pagerLocked;
            }
        });




        // On each page change, the flag for that page sets pagerLocked, so swiping onward works
        // only from a finished step. Finished gesture and passcode pages also lose their button.
        viewPager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {



                if(position==0){
                    if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isGesture),StartActivity.this)!=null){

                        if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isGesture),StartActivity.this).equals("true")) {
                            pagerLocked=true;
                            createGesturePage.hideButton();
                        }else {
                            pagerLocked = false;
                        }

                    }else {
                        pagerLocked=false;
                    }


                }else if(position==1){
                    if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPassword),StartActivity.this)!=null){


                        if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPassword),StartActivity.this).equals("true")) {
                            pagerLocked=true;
                            setPasswordPage.hideButton();
                        }else {
                            pagerLocked = false;
                        }

                    }else {
                        pagerLocked = false;
                    }

                }else if(position==2){

                    if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPermission),StartActivity.this)!=null){


                        if (preferenceHelper.getString(getString(R.string.PreferenceName), getString(R.string.isPermission),StartActivity.this).equals("true")) {
                            pagerLocked=true;
                        }else {
                            pagerLocked = false;
                        }
                    }else {
                        pagerLocked = false;
                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Read access is requested with code 2, and onRequestPermissionsResult chains the write
        // request from that result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        }


    }



    /**
     * Once read access is granted, this asks for write access under the same code 2. That second
     * result lands here too, but by then write is either granted or its own first result is a
     * denial, so the chain stops.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            }
        }
    }

    /**
     * Only reached after a gesture is saved, when this activity becomes the performed listener. A
     * redrawn stroke whose best prediction scores above 3.0 completes the step: the pager returns,
     * swiping unlocks and isGesture is stored. A lower score does nothing, so the user can draw
     * again. Exceptions are only logged.
     */
    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        try {
            String gestureName ;
            ArrayList<Prediction> predictions = gestureLibrary
                    .recognize(gesture);

            if (predictions.size() > 0 && predictions.get(0).score > 3.0) {
                // This gesture is recognized.
                gestureName = predictions.get(0).name;

                    pagerLayout.setVisibility(View.VISIBLE);
                    gestureLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    createGesturePage.hideButton();
                    pagerLocked = true;
                    preferenceHelper.putString(getString(R.string.PreferenceName), getString(R.string.isGesture), "true", StartActivity.this);
                    Toast.makeText(this,gestureName,Toast.LENGTH_SHORT).show();

            }

        } catch (Exception ex) {
            Log.e("error"," "+ex.getMessage());
            ex.printStackTrace();

        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the gesture put in onSaveInstanceState; posting defers setGesture to a later
        // pass of the UI thread instead of running it during restore.
        gesture = savedInstanceState.getParcelable("gesture");

        gestureOverlay = (GestureOverlayView) findViewById(R.id.gestureOverlayView);
        if (gesture != null) {
            gestureOverlay.post(new Runnable() {

                @Override
                public void run() {
                    gestureOverlay.setGesture(gesture);

                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (gesture != null) {
            outState.putParcelable("gesture", gesture);
        }

    }

    /**
     * Watches raw strokes while a new gesture is being drawn.
     */
    private class GestureCaptureListener implements GestureOverlayView.OnGestureListener {

        public GestureCaptureListener() {
        }

        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            gesture = null;
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {

            gesture = overlay.getGesture();
            // A stroke with path length under 120 is wiped and ignored. A longer one becomes the
            // gesture: it is shown in gestureImage and saved, and the overlay switches from
            // capturing to recognizing the confirming stroke.
            if (gesture.getLength() < 120.0f) {
                overlay.clear(false);
            } else {

                // Removing capture here keeps the confirming stroke from overwriting the saved
                // gesture.
                gestureOverlay.removeAllOnGestureListeners();
                gestureTitle.setText("Confirm Gesture");
                cancelGestureLayout.setVisibility(LinearLayout.VISIBLE);
                // The drawing cache is enabled only around copying the drawn stroke into a Bitmap
                // for gestureImage.
                gestureOverlay.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(gestureOverlay.getDrawingCache());
                gestureOverlay.setDrawingCacheEnabled(false);
                gestureImage.setImageBitmap(bitmap);
                saveGesture();
                gestureOverlay.addOnGesturePerformedListener(StartActivity.this);
            }

        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }

    }



    /**
     * Keeps the dot row in step with the passcode field.
     */
    private class PasswordInputListener implements PasswordView.PasswordCallback {
        @Override
        public void onInputStarted() {
            lastInputNanos = System.nanoTime();
        }

        @Override
        public void onInputCompleted() {
        }

        @Override
        public void onPasswordChanged(final String passcode) {
            String currentPass =passcode;
            // Input over four characters is cut to four, written back, and a warning is shown. For
            // "12345" the field becomes "1234" and all four dots fill.
            if (currentPass.length() > 4) {
                currentPass=currentPass.substring(0, 4);
                passwordView.setPassword(currentPass);
                showToast(getString(R.string.too_long_pass));
            }

            updateDotsFor(currentPass);
        }

        @Override
        public void onInputCleared() {
            trimPasscode();
        }

        @Override
        public void onInputDeleted() {
            trimPasscode();
        }

        @Override
        public void onInputCancelled() {

        }
    }
}
