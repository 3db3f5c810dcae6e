/*
 * Wraps one private preferences file. Reads go straight to SharedPreferences. Every put shares one
 * editor that is created on first use and is written, asynchronously, only by apply(), so puts
 * that are never followed by apply() are lost.
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads a named preferences file and collects writes until apply().
 */
public class SharedPreferencesUtils {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Reading a key that was stored as another type makes SharedPreferences throw
     * ClassCastException rather than return the default.
     */
    public int get(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public float get(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void put(String key, int value) {
        edit().putInt(key, value);
    }

    public void put(String key, float value) {
        edit().putFloat(key, value);
    }

    public void apply() {
        if (editor != null) {
            editor.apply();
            // Dropping the editor lets the next put start a new batch instead of reusing one that
            // was already applied.
            editor = null;
        }
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
