/*
 * Small helper for reading or writing one string at a time in a named private preferences file.
 * getString returns null when the key is absent, and putString commits synchronously.
 */
package com.sollario.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    public String getString(String prefsName, String key, Context context) {
        // Goes through the application context, so any Context can be passed in.
        SharedPreferences pre = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return pre.getString(key, null);
    }

    public void putString(String prefsName, String key, String value, Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
