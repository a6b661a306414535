package com.zaltanex.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's flags kept in the app's own preferences file.
 */
public class SharedPreferencesUtil {
    private final SharedPreferences prefs;

    public SharedPreferencesUtil(Context context) {
        prefs = context.getSharedPreferences("game_settings", Context.MODE_PRIVATE);
    }

    /**
     * A key never written reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
