/*
 * Builds a 4-by-3 keypad in code and collects the typed digits in a string, reporting changes to
 * an optional listener. Twelve key specs become four rows of three equally weighted buttons. A
 * blank spec makes a disabled spacer and a null spec makes the delete key, and each button's tag
 * tells onClick which key was pressed. The listener may be null at any time, and every callback
 * call checks for that.
 */
package com.sollario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollario.gesturelock.R;

/**
 * Passcode keypad: the digits 0-9 and a delete key; keeps the digits typed so far.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {

    /**
     * This view itself fires onInputStarted, onPasswordChanged, onInputDeleted and onInputCleared.
     */
    public interface PasswordCallback {
        void onInputStarted();

        void onPasswordChanged(String password);

        void onInputDeleted();

        void onInputCleared();

        void onInputCompleted();

        void onInputCancelled();
    }

    /**
     * Array order is grid order read row by row: index 9 is the blank left of 0 and index 11 is
     * the delete key.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", null};

    private String password = "";
    private PasswordCallback listener;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Indexes 0, 3, 6 and 9 each open a new row, so row is already set before any button
            // is added to it.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            // The delete key shows the localized delete label, while its tag stays null so onClick
            // can recognize it.
            key.setText(KEYS[i] == null ? context.getString(R.string.delete) : KEYS[i]);
            key.setTag(KEYS[i]);
            // The blank key is disabled, so it never delivers a click.
            key.setEnabled(!"".equals(KEYS[i]));
            key.setOnClickListener(this);
            // Width 0 with weight 1 splits each row into three equal columns.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View key) {
        String digit = (String) key.getTag();
        // Delete on an empty password does nothing and sends no callback.
        if (digit == null) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
                if (listener != null) listener.onInputDeleted();
            }
            return;
        }
        // Start is reported before the first digit is added, while the password is still empty.
        // onPasswordChanged then gets the whole string, so typing 1 then 2 reports "1" and then
        // "12". No length limit is applied here.
        if (password.length() == 0 && listener != null) listener.onInputStarted();
        password = password + digit;
        if (listener != null) listener.onPasswordChanged(password);
    }

    public String getPassword() {
        return password;
    }

    /**
     * Replaces the stored digits without notifying the listener.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Unlike setPassword(""), this also fires onInputCleared.
     */
    public void clearPassword() {
        password = "";
        if (listener != null) listener.onInputCleared();
    }

    public void setListener(PasswordCallback listener) {
        this.listener = listener;
    }
}
