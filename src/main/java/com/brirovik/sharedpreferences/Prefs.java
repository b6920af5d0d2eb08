package com.brirovik.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small wrapper over the app's default SharedPreferences, the same file FacebookUtils, OTP,
 * RegisterScreen and ServiceMyBooking open through PreferenceManager.
 */
public class Prefs {

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public void save(String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the file is saved.
        preferences.edit().putString(key, value).commit();
    }

    public void save(String key, int value) {
        // Each key must always be saved with one type: getInt on a key stored as text throws
        // ClassCastException.
        preferences.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * Clears every stored value on logout.
     */
    public void removeAll() {
        // Removes every key, the device token included.
        preferences.edit().clear().commit();
    }
}
