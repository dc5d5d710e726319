/*
 * Turns each push into work for one section. It saves the title, maps the type to a notification
 * service and, for three sections, a refresh activity. In the foreground, a section that has a
 * refresh activity gets that activity. Every other case goes to the service with the message.
 * While an activity is visible, the message also goes to the MainGCM listener.
 */
package com.obleno.inspira.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obleno.inspira.NotificationsRefreshActividadesActivity;
import com.obleno.inspira.NotificationsRefreshArticleActivity;
import com.obleno.inspira.NotificationsRefreshConsejosActivity;
import com.obleno.inspira.services.NotificationsActividadesIntentService;
import com.obleno.inspira.services.NotificationsArticleIntentService;
import com.obleno.inspira.services.NotificationsConsejosIntentService;
import com.obleno.inspira.services.NotificationsConsultorioIntentService;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.UserPreferences;

/**
 * Receives a push (extras type, title, message; type is a Constants.Sections value). In the
 * background the section's service fetches its feeds and posts the notification; in the
 * foreground the section is refreshed and the message goes to the MainGCM listener.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing or non-numeric type extra throws NumberFormatException here, before anything
		// is saved.
		int type = Integer.parseInt(intent.getStringExtra("type"));
		String message = intent.getStringExtra("message");
		// Runs before the switch, so even types the switch drops are stored.
		UserPreferences.getInstance().savePushExtrasNotification(context, type, intent.getStringExtra("title"));

		Class<?> service = null;
		Class<?> refresh = null;
		// CONSULTORI sets no refresh activity, so it always goes to its service, even in the
		// foreground.
		switch (type) {
			case Constants.Sections.CONSULTORI:
				service = NotificationsConsultorioIntentService.class;
				break;
			case Constants.Sections.ARTICLES:
				service = NotificationsArticleIntentService.class;
				refresh = NotificationsRefreshArticleActivity.class;
				break;
			case Constants.Sections.CONSELLS:
				service = NotificationsConsejosIntentService.class;
				refresh = NotificationsRefreshConsejosActivity.class;
				break;
			case Constants.Sections.ACTIVITATS:
				service = NotificationsActividadesIntentService.class;
				refresh = NotificationsRefreshActividadesActivity.class;
				break;
			default:
				return;
		}

		if (BaseActivity.isActivityVisible() && refresh != null) {
			Intent activity = new Intent(context, refresh);
			// The receiver's context is not an Activity, so a new task is needed to start one. The
			// message is not passed to the refresh activity.
			activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activity);
		} else {
			Intent serviceIntent = new Intent(context, service);
			serviceIntent.putExtra("message", message);
			context.startService(serviceIntent);
		}
		// This check does not depend on the branch above. A foreground CONSULTORI push therefore
		// both starts the service and reaches the listener.
		if (BaseActivity.isActivityVisible()) {
			MainGCM.getInstance(context).onMessage(message);
		}
	}
}
