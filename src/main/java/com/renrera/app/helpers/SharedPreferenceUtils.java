/*
 * Wraps one SharedPreferences instance, opened in the constructor. Each getter returns the stored
 * value or the given default. Each setter opens a fresh editor, puts one key and commits it, so a
 * value can be read back right after it is set.
 */
package com.renrera.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one named preferences file, so every instance sees the
 * same values. Writes are committed at once.
 */
public class SharedPreferenceUtils {
    /**
     * Changing this name makes every getter fall back to its default, because values stored under
     * the old file are no longer read.
     */
    private static final String PREFERENCES_NAME = "app_preferences";
    private final SharedPreferences preferences;

    public SharedPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        // If a key was stored with a different type, SharedPreferences throws ClassCastException
        // here rather than returning the default.
        return preferences.getString(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, String value) {
        // commit() writes on the calling thread, and its boolean result is ignored.
        preferences.edit().putString(key, value).commit();
    }

    public void setValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
