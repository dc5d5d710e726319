package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.fragments.*;
import com.obleno.inspira.gcm.MainGCM;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.UserPreferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.ContentServer;

/**
 * Starts the stand-in content server and clears the app's static singletons before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start(new File("stubs/data"));
    }

    @Before
    public void resetSingletons() throws Exception {
        Field dataSource = DataSource.class.getDeclaredField("instance");
        dataSource.setAccessible(true);
        if (dataSource.get(null) != null) {
            Field helper = DataSource.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            ((SQLiteOpenHelper) helper.get(dataSource.get(null))).close();
        }
        clear(DataSource.class, "instance");
        clear(MainGCM.class, "INSTANCE");
        clear(UserPreferences.class, "INSTANCE");
        clear(BaseActivity.class, "activityVisible");
        for (Class<?> c : new Class<?>[]{ArticlesFragment.class, ArticlesRecientesFragment.class,
                ArticlesCategoriesFragment.class, ArticlesBuscarFragment.class, ConsellsFragment.class,
                ConsejosTabDestacadoFragment.class, ConsejosTabCategoriasFragment.class,
                ConsejosTabTodosFragment.class, ConsultoriFragment.class, ActividadesFragment.class}) {
            clear(c, "fragment");
        }
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }

    /** Runs the main looper and lets background work go on until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The texts of every visible TextView below root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps a view the way a finger does: a down and an up event at its centre. */
    protected static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks row position of a ListView, header rows included. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ListViews on screen: of a ViewPager, only its current page. */
    protected static void shownLists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (!(group instanceof ViewPager) || child.getLeft() == ((ViewPager) group).getCurrentItem() * group.getWidth()) {
                    shownLists(child, out);
                }
            }
        }
    }

    /** The first ListView on screen below root. */
    protected static ListView shownList(View root) {
        List<ListView> lists = new ArrayList<ListView>();
        shownLists(root, lists);
        return lists.get(0);
    }

    /** Builds and starts the activity that the app last asked to start, which must be of type c. */
    protected static <T extends Activity> T startedActivity(Class<T> c) {
        return startedController(c).get();
    }

    protected static <T extends Activity> ActivityController<T> startedController(Class<T> c) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    private final List<Runnable> heldDownloads = new ArrayList<Runnable>();

    /** Keeps every background task started from now on waiting until releaseDownloads. */
    protected void holdDownloads() {
        ShadowPausedAsyncTask.overrideExecutor(heldDownloads::add);
    }

    /** Runs the held tasks, whose results then reach the main looper. */
    protected void releaseDownloads() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : heldDownloads) {
            task.run();
        }
        heldDownloads.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row of MainActivity (1 Consultori ... 5 App). */
    protected static void openSection(MainActivity activity, int row) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.RecyclerView);
        tap(rows, rows.getChildAt(row));
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The HTML that the WebView shows, "" when none; loadData's text ends at its first '#', as a data: URL does. */
    protected static String webData(View webView) {
        ShadowWebView shadow = shadowOf((WebView) webView);
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            return shadow.getLastLoadDataWithBaseURL().data;
        }
        ShadowWebView.LoadData data = shadow.getLastLoadData();
        return data == null ? "" : data.data.split("#", 2)[0];
    }

    /** Taps tab of the section's SlidingTabLayout and waits for its page. */
    protected static void selectTab(MainActivity main, final int tab) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        waitFor("tab " + tab, () -> pager.getCurrentItem() == tab);
    }

    /** Moves the refresh date of url back a day, clicks the refresh menu and waits for the new fetch. */
    protected static void refreshFromMenu(Activity activity, final String url) throws Exception {
        final DataSource db = DataSource.getInstance(activity);
        db.insertRefresh(new Refresh(url, new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000)));
        shadowOf(activity).clickMenuItem(R.id.action_refresh_menu);
        waitFor("refetch of " + url, () -> !Constants.needsRefresh(db.getRefresh(url)));
    }
}
