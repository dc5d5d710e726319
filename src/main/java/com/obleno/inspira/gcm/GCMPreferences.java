/*
 * Stores the GCM-available flag in a private preferences file. It also reports whether any
 * notification category is switched on, stopping at the first true flag.
 */
package com.obleno.inspira.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.obleno.inspira.utils.UserPreferences;

public class GCMPreferences {

	private static final String myPreferences = "INSPIRA_PREFERENCES";
	private static final String gcm_available = "gcm_available_inspira";

	public static void setGCMAvailable(Context c, boolean available) {
		SharedPreferences.Editor editor = c.getSharedPreferences(myPreferences, Context.MODE_PRIVATE).edit();
		editor.putBoolean(gcm_available, available);
		// apply writes to disk in the background, but later reads of the same preferences in this
		// process already see the value.
		editor.apply();
	}

	/**
	 * True while the user wants at least one of the four notification categories.
	 */
	public static boolean getUserNotifyPreferences(Context c) {
		for (boolean active : UserPreferences.getInstance().retrieveAllNotificationsActive(c)) {
			if (active) {
				return true;
			}
		}
		return false;
	}
}
