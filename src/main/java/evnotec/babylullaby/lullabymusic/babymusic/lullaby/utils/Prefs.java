/*
 * Thin wrappers over the default SharedPreferences, which are looked up again on every call
 * through App.getContext, so they work only after App.onCreate. Reads return the given default
 * when a key is absent. Writes use apply, which updates memory at once and saves to disk in the
 * background.
 */
package evnotec.babylullaby.lullabymusic.babymusic.lullaby.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import evnotec.babylullaby.lullabymusic.babymusic.lullaby.App;

/**
 * The app's stored settings and counters, in its default shared preferences.
 */
public final class Prefs {
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static int getInt(String key, int defValue) {
        // Reading a key that was stored with a different type throws ClassCastException.
        return preferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
