package com.obleno.inspira.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obleno.inspira.ui.MainActivity;

/**
 * Opened by a notification tap. It routes to MainActivity and finishes right away.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As task root, no other activity of the app is in this task, so MainActivity starts in a
        // new task. Otherwise CLEAR_TOP returns to the existing one and closes the activities
        // above it.
        if (isTaskRoot()) {
            // if you are a root activity, create a new Intent and open the
            // app
            Intent intent = new Intent(
                    getApplicationContext(),
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Bring the existing MainActivity back to the top of the task
            Intent mainActivity = new Intent(
                    getApplicationContext(),
                    MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        }

        Object[] res = UserPreferences.getInstance().retrieveExtraFromNotifications(this);
        int type = (int) res[0];
        String title = (String) res[1];

        UserPreferences.getInstance().savePushExtras(this, type, title);

        finish();
    }
}
