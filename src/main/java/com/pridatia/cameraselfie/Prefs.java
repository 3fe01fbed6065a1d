/*
 * Wraps the private preferences file "info" with typed getters and setters. Every setter writes
 * through a single shared editor and applies at once, so a read right after a put sees the new
 * value in memory.
 */
package com.pridatia.cameraselfie;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    Prefs(Context context) {
        String PREFS_NAME = "info";
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime; this apply has nothing pending to write.
        editor = prefs.edit();
        editor.apply();
    }

    boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * The stored primitive is returned boxed as a Long.
     */
    Long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Stores one more than the current value, or defaultInt + 1 when the key is absent. Example:
     * an absent key with default 0 stores 1.
     */
    void incrementInt(String key, int defaultInt) {
        int value = getInt(key, defaultInt) + 1;
        editor.putInt(key, value).apply();
    }

    void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    void putLong(String key, long value) {
        editor.putLong(key, value).apply();
    }

    void putString(String key, String value) {
        editor.putString(key, value).apply();
    }
}
