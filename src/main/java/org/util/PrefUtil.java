/*
 * Each call fetches the default SharedPreferences for the given context. Writes use commit, so a
 * value is stored by the time put returns.
 */
package org.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public final class PrefUtil {

	private static SharedPreferences prefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	public static String getString(String key, Context c, String defValue) {
		return prefs(c).getString(key, defValue);
	}

	public static void putString(String key, String value, Context c) {
		// commit blocks until the write is done, and its success flag is discarded here.
		prefs(c).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, Context c, boolean defValue) {
		return prefs(c).getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value, Context c) {
		prefs(c).edit().putBoolean(key, value).commit();
	}
}
