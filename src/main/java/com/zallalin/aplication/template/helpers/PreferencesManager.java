/*
 * Wraps the private "preferences" file so callers read and write booleans and ints by key.
 * getInstance makes a new wrapper on every call, yet all of them read and write the same stored
 * file.
 */
package com.zallalin.aplication.template.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved values: coins, music and the unlocked level.
 */
public class PreferencesManager {

    private final SharedPreferences preferences;

    private PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance(Context context) {
        return new PreferencesManager(context);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // get right after it sees the new value.
        preferences.edit().putInt(key, value).apply();
    }
}
