/*
 * Reads and writes strings in one private preferences file; each factory call makes a new wrapper
 * over the same file.
 */
package com.baidu.android.pay.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String PREFS_NAME = "baidu_pay_preferences";

    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getPreferencesManager(Context context) {
        return new PreferencesManager(context);
    }

    public String getString(String key) {
        // A missing key gives null.
        return mPreferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so the value is stored before this returns.
        mPreferences.edit().putString(key, value).commit();
    }
}
