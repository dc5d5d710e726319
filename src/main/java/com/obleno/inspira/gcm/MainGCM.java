package com.obleno.inspira.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obleno.inspira.utils.UserPreferences;

/**
 * Registers the device with GCM and hands received push messages to the listener.
 */
public class MainGCM {

	private static final String TAG = MainGCM.class.getName();
	private static final String SENDER_ID = "inspira";
	private static MainGCM INSTANCE = null;

	private Context context;
	private GCMListener listener;
	private String regId;

	public interface GCMListener {
		void recivedMessage(String message);

		void recivedRegistration(String message);
	}

	private MainGCM(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized static MainGCM getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new MainGCM(context);
		}
		return INSTANCE;
	}

	/**
	 * Registers in the background and then calls recivedRegistration("OK"), or "ERROR" when GCM
	 * refuses.
	 */
	public void setGCMListener(GCMListener gcmListener) {
		this.listener = gcmListener;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					regId = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					return "OK";
				} catch (Exception e) {
					Log.e(TAG, "GCM registration failed", e);
					return "ERROR";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (listener != null) {
					listener.recivedRegistration(result);
				}
			}
		}.execute();
	}

	public String getRegistrationId(Context c) {
		if (regId == null) {
			return UserPreferences.getInstance().retrieveGcmId(c);
		}
		return regId;
	}

	/**
	 * Called by the push receiver while the app is in the foreground.
	 */
	public void onMessage(String message) {
		if (listener != null) {
			listener.recivedMessage(message);
		}
	}
}
