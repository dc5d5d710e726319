/*
 * Runs one Robolectric test that prints the app's first screen. It starts ContentServer on
 * stubs/data and finds the launcher activity through the package manager. It then builds that
 * activity through setup and polls until the first shown list has rows or ten seconds pass. It
 * prints the toolbar title, the drawer's texts and every row of every shown list, and it prints
 * whatever is there even if the wait ran out.
 */
package com.obleno.inspira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import cat.vilaweb.fundrogertorne.inspira.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.ContentServer;

/**
 * The host's part of a run (README: the start command): starts the stand-in server, launches the
 * manifest's launcher activity under Robolectric and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer.start(new File("stubs/data"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads whatever class the manifest's launch intent names, instead of a fixed activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<ListView> lists = new ArrayList<ListView>();
        // Each pass advances the main looper by 50 ms so posted work runs, then sleeps 50 ms of
        // real time so background downloads can progress.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Cleared first, because shownLists adds to the list it is given.
            lists.clear();
            AppTestBase.shownLists(activity.findViewById(R.id.container), lists);
            // Only the first shown list decides when the wait ends.
            if (!lists.isEmpty() && lists.get(0).getCount() > 0) {
                break;
            }
        }

        System.out.println("== " + launcher.getSimpleName());
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.tool_bar)).getTitle());
        System.out.println("Drawer: " + AppTestBase.texts(activity.findViewById(R.id.RecyclerView)));
        for (ListView list : lists) {
            for (int i = 0; i < list.getCount(); i++) {
                // getView with a null convertView builds a fresh row for every index, including
                // rows off screen.
                System.out.println("  row " + i + ": " + AppTestBase.texts(list.getAdapter().getView(i, null, list)));
            }
        }
    }
}
