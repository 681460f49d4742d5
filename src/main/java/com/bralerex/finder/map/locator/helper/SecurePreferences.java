package com.bralerex.finder.map.locator.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's private SharedPreferences. A key that holds nothing reads as "".
 */
public class SecurePreferences {

    public static void savePreferences(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
