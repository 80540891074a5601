/*
 * Reads and writes the passcode and its on/off switch in the private preferences file named by
 * prefsFileName; the other key names are shared constants for callers. Writes use commit, so they
 * are saved before the method returns.
 */
package com.sollario.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PasscodePrefs {

    static public String prefsFileName = "call_record_pref";
    static public String showNotificationKey = "pref_key_show_notification";
    static public String fileExtensionKey = "pref_key_file_extension";
    static public String allowRecordKey = "pref_key_allow_record";
    static public String recordInCallKey = "pref_key_record_in_call";
    static public String recordOutCallKey = "pref_key_record_out_call";
    static public String audioSourceKey = "pref_key_audio_source";
    static public String passwordKey = "pref_key_password";
    /**
     * getPassword returns this marker, not null, when no password is stored, so callers must
     * compare against nullValue.
     */
    static public String nullValue = "NULL_VALUE";
    static public String passcodeEnabledKey =  "pref_key_pass_enable";

    /**
     * The password is stored exactly as given, under passwordKey.
     */
    static public void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PasscodePrefs.prefsFileName,
                Context.MODE_PRIVATE).edit();
        editor.putString(PasscodePrefs.passwordKey, password);
        editor.commit();
    }

    static public void setPasscodeEnabled(Context context, boolean isPasscodeEnabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PasscodePrefs.prefsFileName,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(PasscodePrefs.passcodeEnabledKey, isPasscodeEnabled);
        editor.commit();
    }

    /**
     * Returns false if the switch was never set.
     */
    static public boolean isPasscodeEnabled(Context context) {
        return context.getSharedPreferences(PasscodePrefs.prefsFileName, Context.MODE_PRIVATE).getBoolean(
                PasscodePrefs.passcodeEnabledKey, false);
    }

    static public String getPassword(Context context) {
        return context.getSharedPreferences(PasscodePrefs.prefsFileName, Context.MODE_PRIVATE).getString(
                PasscodePrefs.passwordKey, PasscodePrefs.nullValue);
    }

}
