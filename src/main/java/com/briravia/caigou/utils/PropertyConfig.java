package com.briravia.caigou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app (login state, user, market and store ids, pay flags and so on),
 * kept in the SharedPreferences file "briravia", which some screens also read directly.
 * A key that was never saved reads as 0, "" or false.
 */
public class PropertyConfig {

    public static final String PREFS_NAME = "briravia";

    private static PropertyConfig instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private PropertyConfig(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One shared instance, built on the first call and again only if the application context has
     * changed since.
     */
    public static synchronized PropertyConfig getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new PropertyConfig(appContext);
        }
        return instance;
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /**
     * Removes every stored value (used on logout).
     */
    public void clearAll() {
        preferences.edit().clear().commit();
    }
}
