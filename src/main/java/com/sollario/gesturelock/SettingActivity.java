/*
 * Settings screen with two switches and three links. onResume reloads both switch states from
 * storage each time the screen returns, so changes made on other screens show up. onClick saves
 * the lock flag and starts or stops the screen-off service. The passcode switch and the
 * change-passcode link hand off to EditPassCodeActivity with an action extra, and the other two
 * links open the gesture and wallpaper screens.
 */
package com.sollario.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Switch;

import com.sollario.util.PasscodePrefs;
import com.sollario.util.PrefsStore;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private Switch lockSwitch;
    private Switch passcodeSwitch;
    private PrefsStore prefsStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefsStore = new PrefsStore();

        lockSwitch = (Switch) findViewById(R.id.swLock);
        passcodeSwitch = (Switch) findViewById(R.id.swPasscode);
        lockSwitch.setOnClickListener(this);
        passcodeSwitch.setOnClickListener(this);
        findViewById(R.id.tvChangeGesture).setOnClickListener(this);
        findViewById(R.id.tvChangePasscode).setOnClickListener(this);
        findViewById(R.id.tvWallpaper).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock flag is stored as text; any stored value other than exactly "true" shows the
        // switch off.
        lockSwitch.setChecked("true".equals(prefsStore.getString(getString(R.string.PreferenceName),
                getString(R.string.isLock), this)));
        passcodeSwitch.setChecked(PasscodePrefs.isPasscodeEnabled(this));
    }

    /**
     * The action extra tells EditPassCodeActivity which flow to run; callers here pass create,
     * destroy or change.
     */
    private void openPasscodeScreen(String action) {
        startActivity(new Intent(this, EditPassCodeActivity.class).putExtra("action", action));
    }

    @Override
    public void onClick(View v) {
        // Built on every click, though only the lock switch branch uses it.
        Intent lockService = new Intent(this, LockScreenServiceForDefaultPass.class);
        if (v.getId() == R.id.swLock) {
            // A Switch has already toggled itself when its click listener runs, so isChecked is
            // the new state, and that state is both saved and acted on.
            prefsStore.putString(getString(R.string.PreferenceName), getString(R.string.isLock),
                    String.valueOf(lockSwitch.isChecked()), this);
            if (lockSwitch.isChecked()) {
                startService(lockService);
            } else {
                stopService(lockService);
            }
        } else if (v.getId() == R.id.swPasscode) {
            // Nothing is saved here. Turning the switch on asks for a new passcode and turning it
            // off asks to remove the current one, and onResume later resets the switch from stored
            // state, so leaving that screen early reverts it.
            openPasscodeScreen(passcodeSwitch.isChecked() ? "passcode_action_create_new" : "passcode_action_destroy");
        } else if (v.getId() == R.id.tvChangeGesture) {
            startActivity(new Intent(this, LockActivity.class));
        } else if (v.getId() == R.id.tvChangePasscode) {
            openPasscodeScreen("passcode_action_change");
        } else if (v.getId() == R.id.tvWallpaper) {
            startActivity(new Intent(this, WallpaperGrid.class));
        }
    }
}
