/*
 * Gate that asks for the stored four-digit passcode before letting the user on. If the passcode is
 * disabled it starts MainActivity right away and finishes. Otherwise a PasswordView listener
 * checks every change: at four characters it compares with storedPasscode, and on a match it
 * either returns RESULT_OK to its caller or opens MainActivity, depending on the static
 * MainActivity.lockVerified flag. A wrong entry shakes the dot row and clears it. The flag is
 * reset to false after the RESULT_OK exit.
 */
package com.sollario.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.util.AppConfig;
import com.sollario.util.PasscodePrefs;
import com.sollario.view.PasswordView;

public class LockActivity extends AppCompatActivity {

    private PasswordView passwordView;

    private TextView cancelButton;
    private TextView clearButton;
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
     * Read in onCreate even when the passcode is disabled.
     */
    String storedPasscode;
    private String passcode = "";

    /**
     * A mismatch also shakes the indicator row as a side effect.
     */
    private boolean matchesStored(String compare) {
        if (compare.equals(storedPasscode)) {
            return true;
        } else {
            AppConfig.shakeView(this, indicatorGroup);
            return false;
        }
    }

    /**
     * Fills dots 0 to numDots-1 and opens the rest; for example, 3 gives three filled and one
     * open.
     */
    private void fillDots(int numDots) {
        for (int i = 0; i < indicators.length; i++)
        {
            indicators[i].setBackgroundResource(i < numDots ? R.mipmap.dot_fill : R.mipmap.dot_open);
        }
    }

    private void resetDots() {
        for(int i=0;i<4;i++){
            indicators[i].setBackgroundResource(R.mipmap.dot_open);
        }
    }

    @Override
    public void onBackPressed() {
        // When lockVerified is set the caller gets RESULT_CANCELED; otherwise the activity just
        // closes with no result set.
        if (MainActivity.lockVerified) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lock);

        storedPasscode = PasscodePrefs.getPassword(this);

        // Views and listeners are wired only in the enabled branch; the disabled branch hands off
        // to MainActivity instead.
        if (PasscodePrefs.isPasscodeEnabled(this)) {

            passwordView = (PasswordView)findViewById(R.id.password_view);
            cancelButton = (TextView)findViewById(R.id.tv_cancel);
            clearButton = (TextView)findViewById(R.id.tv_clear);
            hintView = (TextView)findViewById(R.id.tv_hint);
            indicatorGroup = (LinearLayout)findViewById(R.id.layout_indicator_group);

            passDisplayIndicator1 = (ImageView) findViewById(R.id.pass_display_indicator_1);
            passDisplayIndicator2 = (ImageView) findViewById(R.id.pass_display_indicator_2);
            passDisplayIndicator3 = (ImageView) findViewById(R.id.pass_display_indicator_3);
            passDisplayIndicator4 = (ImageView) findViewById(R.id.pass_display_indicator_4);
            indicators = new ImageView[4];
            indicators[0] = passDisplayIndicator1;
            indicators[1] = passDisplayIndicator2;
            indicators[2] = passDisplayIndicator3;
            indicators[3] = passDisplayIndicator4;
            passwordListener = new PasscodeListener();
            passwordView.setListener(passwordListener);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordView.clearPassword();
                    resetDots();
                    // Restores the normal prompt, which may have been replaced by wrong_passcode.
                    hintView.setText(getString(R.string.enter_passcode));
                }
            });

        } else {
            // passcode not enabled, launch MainActivity
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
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
            // The check runs only at exactly four characters, for example on the fourth digit,
            // after all four dots are filled.
            if (passcode.length() == 4) {
                fillDots(passcode.length());
                boolean success = matchesStored(passcode);
                if (success) {
                    if (MainActivity.lockVerified) {
                        // Reset before finishing so later launches open MainActivity unless the
                        // flag is set again.
                        MainActivity.lockVerified = false;
                        Intent i = new Intent();
                        setResult(RESULT_OK, i);
                        finish();
                    } else {
                        Intent i = new Intent(LockActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    // After a failed match the field and dots are cleared so the user can start
                    // over.
                    AppConfig.shakeView(LockActivity.this, indicatorGroup);
                    passwordView.clearPassword();
                    resetDots();
                }
            } else if (passcode.length() > 4) {
                hintView.setText(getString(R.string.wrong_passcode));
                AppConfig.shakeView(LockActivity.this, indicatorGroup);
            } else {
                // Below four characters the prompt is restored and the dots follow the current
                // length.
                hintView.setText(getString(R.string.enter_passcode));
                fillDots(passcode.length());
            }
        }

        @Override
        public void onInputDeleted()
        {
            // Redraws from the view's current text rather than from a callback argument.
            fillDots(passwordView.getPassword().length());
        }

        @Override
        public void onInputCleared()
        {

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
