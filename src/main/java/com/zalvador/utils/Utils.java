/*
 * Shows one-button alert dialogs and reads and writes integers in one private preferences file.
 */
package com.zalvador.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Alert dialogs and the app's saved settings.
 */
public class Utils {
	// One preferences file, so values written through any context of the app are read back.
	private static final String PREFERENCES = "OvulationPreferences";

	public static void showNewAlertMessage(Context context, String message) {
		// The OK button has no listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static void showAlertMessage(Context context, int icon, String title, String message) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		// Returns defaultValue when the key has never been written.
		return getSettings(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		// commit writes to disk before returning, so a getInt right after sees the value, at the
		// cost of blocking the calling thread.
		getSettings(context).edit().putInt(key, value).commit();
	}

	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
