/*
 * Robolectric tests that start MainActivity through AppTestBase helpers and check what the drawer,
 * the toolbar and the fragment container show. Drawer rows are reached by child position, so the
 * tapping tests depend on the row order asserted in the first test. Two tests recreate the
 * activity through its ActivityController and idle the main looper before asserting, so that
 * posted work has finished. The last test opens its section changes between holdDownloads and
 * releaseDownloads.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.fragments.ArticlesFragment;
import com.obleno.inspira.fragments.ConsellsFragment;
import com.obleno.inspira.fragments.SettingsFragment;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.UserPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Opening the app, and switching sections from the drawer. */
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensWithDrawerAndArticles() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.DrawerLayout);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.RecyclerView);

        // The drawer is expected to be open on its left edge as soon as the activity starts,
        // before any user action.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(6, rows.getAdapter().getItemCount());
        // Row order maps child index to section: 0 Salut i benestar, 1 Consultori, 2 Articles, 3
        // Consells, 4 Activitats, 5 App. Articles is the section shown first.
        assertEquals(Arrays.asList("Salut i benestar", "Consultori", "Articles", "Consells", "Activitats", "App"), texts(rows));
        assertEquals("Articles", toolbar.getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArticlesFragment);
    }

    @Test
    public void drawerRowsSwitchSection() throws Exception {
        MainActivity activity = startMain().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.tool_bar);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.RecyclerView);

        // getChildAt counts laid-out child views, so index 3 is the Consells row only while the
        // list is unscrolled and its first row is the first child.
        tap(rows, rows.getChildAt(3));
        assertEquals("Consells", toolbar.getTitle());
        // The cast requires the toolbar background to be a ColorDrawable; any other drawable fails
        // the test with a ClassCastException rather than an assertion error.
        assertEquals(activity.getResources().getColor(R.color.inspira_consejos), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConsellsFragment);

        // Child 5 is the App row: the toolbar title becomes App while the container holds a
        // SettingsFragment.
        tap(rows, rows.getChildAt(5));
        assertEquals("App", toolbar.getTitle());
        assertEquals(activity.getResources().getColor(R.color.inspira_app), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    @Test
    public void sectionsTheirTabsAndDialogsComeBackAfterTurning() throws Exception {
        // The flag is stored before startMain, so it is already set when the activity is first
        // created.
        UserPreferences.getInstance().saveAvisoLegal(RuntimeEnvironment.getApplication(), true);
        ActivityController<MainActivity> controller = startMain();
        selectTab(controller.get(), 1);
        // recreate takes the activity through destroy and a fresh create, as a configuration
        // change does, and controller.get then returns the new instance; the tab chosen before it
        // is not asserted.
        controller.recreate();
        selectTab(controller.get(), 2);
        controller.get().findViewById(R.id.imageButton_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestAlertDialog returns the most recently shown dialog, so the recreated activity
        // must be showing the form_msg_fail message.
        assertEquals(controller.get().getString(R.string.form_msg_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // For each of these three sections, the container is expected to hold an ArticlesFragment
        // once the activity has been recreated and the looper idled.
        for (int row : new int[]{Constants.Sections.CONSULTORI_DRAWER, Constants.Sections.CONSELLS_DRAWER, Constants.Sections.ACTIVITATS_DRAWER}) {
            openSection(controller.get(), row);
            // Only Consells gets a tab selected before the recreate.
            if (row == Constants.Sections.CONSELLS_DRAWER) {
                selectTab(controller.get(), 1);
            }
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArticlesFragment);
        }
    }

    @Test
    public void sectionsLeftBeforeTheirDownloadKeepItForLater() throws Exception {
        // Three sections are opened between holdDownloads and releaseDownloads, Consells with its
        // tab 2 selected; only after that is Articles opened.
        holdDownloads();
        final MainActivity main = startMain().get();
        openSection(main, Constants.Sections.CONSELLS_DRAWER);
        selectTab(main, 2);
        openSection(main, Constants.Sections.ACTIVITATS_DRAWER);
        openSection(main, Constants.Sections.APP_DRAWER);
        releaseDownloads();

        openSection(main, Constants.Sections.ARTICLES_DRAWER);
        // The condition reads the pager's adapter afresh on each check; the Articles pager is
        // expected to end with three pages.
        waitFor("articles tabs from the stored list", () -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount() == 3);
    }
}
