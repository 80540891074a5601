/*
 * Lets the user create, confirm, change or remove a four-digit passcode stored through
 * PasscodePrefs. The mode is a string in action, taken from the launching intent's "action" extra.
 * Each press of the next button moves a small state machine: change and destroy first check the
 * entry against the saved code, create_new captures a code and switches to confirm, and confirm
 * stores the code and enables the lock only when both entries match. The four dot indicators
 * follow the PasswordView's current length through refreshPasscode and fillDots, and resetDots
 * empties them after each step.
 */
package com.sollario.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.sollario.util.AppConfig;
import com.sollario.util.PasscodePrefs;
import com.sollario.view.PasswordView;

public class EditPassCodeActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static reference to the latest instance, assigned as the last step of onCreate.
     */
    public static EditPassCodeActivity instance = null;

    private PasswordView passwordView;

    private TextView clearButton;
    private TextView nextButton;
    private TextView hintView;

    private PasswordView.PasswordCallback passwordListener;
    private ImageView indicators[];
    private ImageView passDisplayIndicator1;
    private ImageView passDisplayIndicator2;
    private ImageView passDisplayIndicator3;
    private ImageView passDisplayIndicator4;
    private LinearLayout indicatorGroup;
    private long lastInputTime;

    /**
     * First entry in create_new mode, which the confirm step compares against.
     */
    private String createdPasscode = "";
    /**
     * Stays empty when PasscodePrefs holds its nullValue sentinel; otherwise holds the stored
     * passcode used by change and destroy.
     */
    private String savedPasscode = "";
    /**
     * Entry checked against savedPasscode in change and destroy modes.
     */
    private String inputPasscode = "";
    private String confirmPasscode = "";
    /**
     * Default mode only; onCreate overwrites it with the intent extra.
     */
    String action = "passcode_action_create_new";
    AdView adView;
    Toast toast;

    /**
     * Reuses one Toast so quick messages replace its text instead of queuing new toasts; the catch
     * builds the first one.
     */
    public void showToast(String s) {
        try {
            // throws while no toast has been created yet
            toast.getView().isShown();
            toast.setText(s);
        } catch (Exception e) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with an empty intent, whatever the mode and whether
        // anything was saved.
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clear empties the view, then redraws the dots from the now-empty text so all four show
        // open.
        if (v.getId() == R.id.tv_clear) {
            passwordView.clearPassword();
            refreshPasscode();
            resetDots();
        }
        else if (v.getId() == R.id.tv_next) {
            if (action.equals("passcode_action_create_new")) {
                // Only exactly four characters move on to confirm; any other length shows the
                // too_long_pass message and keeps the entry.
                if (passwordView.getPassword().length() == 4) {
                    createdPasscode = passwordView.getPassword();
                    nextButton.setText(getString(R.string.common_str_done));
                    hintView.setText(R.string.confirm_passcode);
                    passwordView.clearPassword();
                    refreshPasscode();
                    // The next press now takes the confirm branch with an empty field.
                    action = "passcode_action_confirm";
                    resetDots();
                } else {
                    showToast(getString(R.string.too_long_pass));
                }
            } else if (action.equals("passcode_action_confirm")) {
                nextButton.setText(R.string.common_str_done);
                confirmPasscode = passwordView.getPassword();

                // On a mismatch matchPasscodes has already shaken the dots, and the mode stays
                // confirm so the user retries against the same createdPasscode. On a match
                // finish() does not return early, so the clearing below still runs.
                if (matchPasscodes(createdPasscode, confirmPasscode)) {
                    PasscodePrefs.setPassword(this, confirmPasscode);
                    PasscodePrefs.setPasscodeEnabled(this, true);
                    finish();
                }
                passwordView.clearPassword();
                refreshPasscode();
                resetDots();
            } else if (action.equals("passcode_action_change")) {
                inputPasscode = passwordView.getPassword();
                // A correct old code turns the change flow into a fresh create_new flow with a
                // reset hint and button. A wrong code clears the field for another try after
                // comparePasscodes has shaken the dots.
                if (comparePasscodes(inputPasscode, savedPasscode)) {
                    action = "passcode_action_create_new";
                    passwordView.clearPassword();
                    refreshPasscode();
                    resetDots();
                    nextButton.setText(R.string.common_str_next);
                    hintView.setText(R.string.enter_a_passcode);
                } else {
                    passwordView.clearPassword();
                    refreshPasscode();
                    resetDots();
                }
            } else if (action.equals("passcode_action_destroy")) {
                inputPasscode = passwordView.getPassword();
                // Destroy removes the stored passcode only after the old one is re-entered
                // correctly, then reports RESULT_OK.
                if (comparePasscodes(inputPasscode, savedPasscode)) {
                    clearStoredPasscode();
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    passwordView.clearPassword();
                    refreshPasscode();
                    resetDots();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_pass_code);

        if (!PasscodePrefs.getPassword(this).equals(PasscodePrefs.nullValue)) {
            savedPasscode = PasscodePrefs.getPassword(this);
        }

        // The launching intent must carry extras with an "action" string, or this line throws.
        action = getIntent().getExtras().getString("action");
        passwordView = (PasswordView)findViewById(R.id.password_view);
        clearButton = (TextView)findViewById(R.id.tv_clear);
        nextButton = (TextView)findViewById(R.id.tv_next);
        hintView = (TextView)findViewById(R.id.tv_hint);
        indicatorGroup = (LinearLayout)findViewById(R.id.layout_indicator_group);
        adView = (AdView) findViewById(R.id.adView);

        passDisplayIndicator1 = (ImageView) findViewById(R.id.pass_display_indicator_1);
        passDisplayIndicator2 = (ImageView) findViewById(R.id.pass_display_indicator_2);
        passDisplayIndicator3 = (ImageView) findViewById(R.id.pass_display_indicator_3);
        passDisplayIndicator4 = (ImageView) findViewById(R.id.pass_display_indicator_4);
        // Array order matches screen order, so fillDots can light dots by index.
        indicators = new ImageView[4];
        indicators[0] = passDisplayIndicator1;
        indicators[1] = passDisplayIndicator2;
        indicators[2] = passDisplayIndicator3;
        indicators[3] = passDisplayIndicator4;
        passwordListener = new PasscodeListener();
        passwordView.setListener(passwordListener);
        // Unknown modes only log; after that, next presses match no branch and do nothing.
        if (action.equals("passcode_action_create_new")) {
            prepareCreateMode();
            hintView.setText(getString(R.string.enter_a_passcode));
        } else if (action.equals("passcode_action_destroy")) {
            hintView.setText(getString(R.string.enter_old_passcode));
        } else if (action.equals("passcode_action_change")) {
            hintView.setText(getString(R.string.enter_old_passcode));
        } else {
            Log.d("Oncreat", "Dont know action");
        }
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        instance = this;
    }

    /**
     * equals is called on set, so set must be non-null; a mismatch also shakes the indicator row.
     */
    private boolean matchPasscodes(String set, String confirm) {
        if (set.equals(confirm)) {
            return true;
        } else {
            AppConfig.shakeView(getApplicationContext(), indicatorGroup);
            return false;
        }
    }

    /**
     * Same check as matchPasscodes, used against the saved passcode, with the same shake on
     * mismatch.
     */
    private boolean comparePasscodes(String input, String saved) {
        if (input.equals(saved)) {
            return true;
        } else {
            AppConfig.shakeView(getApplicationContext(), indicatorGroup);
            return false;
        }
    }

    private void prepareCreateMode() {
    	
    }

    private void fillDotsFor(String password){
        fillDots(password.length());
    }

	/**
	 * Fills dots 0 to numDots-1 and opens the rest; for example, 2 gives two filled and two open,
	 * and any value of 4 or more fills all of them.
	 */
	private void fillDots(int numDots) {
        for (int i = 0; i < indicators.length; i++)
        {
            indicators[i].setBackgroundResource(i < numDots ? R.mipmap.dot_fill : R.mipmap.dot_open);
        }
    }

    /**
     * Trims the view's text to four characters and writes it back before drawing, so "12345"
     * becomes "1234" with four filled dots.
     */
    private void refreshPasscode() {
        String passcode = passwordView.getPassword();
        if (passcode.length() < 4)
        {
            fillDotsFor(passcode);
        }
        else
        {
            passwordView.setPassword(passcode.substring(0, 4));
            fillDotsFor(passwordView.getPassword());
        }
    }

    /**
     * Disables first, then overwrites the password with nullValue, which onCreate treats as no
     * saved passcode.
     */
    private void clearStoredPasscode() {
        PasscodePrefs.setPasscodeEnabled(this, false);
        PasscodePrefs.setPassword(this, PasscodePrefs.nullValue);
    }

    /**
     * The hard-coded 4 matches the size of the indicators array.
     */
    private void resetDots() {
        for(int i=0;i<4;i++){
            indicators[i].setBackgroundResource(R.mipmap.dot_open);
        }
    }

    private class PasscodeListener implements PasswordView.PasswordCallback
    {
        @Override
        public void onInputStarted()
        {
            lastInputTime = System.nanoTime();
        }

        @Override
        public void onPasswordChanged(String passcode)
        {
            // Over-long input is cut to four characters and written back into the view, and the
            // dots are drawn from the trimmed value.
            if (passcode.length() > 4) {
                passcode = passcode.substring(0, 4);
                passwordView.setPassword(passcode);
                showToast(getString(R.string.too_long_pass));
            }
            fillDotsFor(passcode);
        }

        @Override
        public void onInputDeleted()
        {
            refreshPasscode();
        }

        @Override
        public void onInputCleared()
        {
            refreshPasscode();
        }

        @Override
        public void onInputCompleted()
        {

        }

        @Override
        public void onInputCancelled()
        {

        }
    }
}
