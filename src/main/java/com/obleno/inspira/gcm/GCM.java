/*
 * Asks Google Play services whether it is usable on this device. It logs the status code and
 * returns false when the answer is anything but SUCCESS.
 */
package com.obleno.inspira.gcm;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GCM {

	private static final String TAG = GCM.class.getName();

	/**
	 * True when the device has Google Play services, which GCM needs.
	 */
	public static boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.i(TAG, "Google Play services not available: " + resultCode);
			return false;
		}
		return true;
	}
}
