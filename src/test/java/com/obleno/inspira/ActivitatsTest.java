/*
 * Tests built on AppTestBase. Each opens the Activities section from the drawer and checks what it
 * shows against the content served for its URLs. The menu helper waits for eight rows: the
 * featured activity first, then seven entries from R.array.menu_actividades. From those rows the
 * tests open activity lists, a calendar, programme web pages and activity detail pages, checking
 * titles, dates, places and HTML. One test seeds the DataSource singleton first, to check that a
 * fresher download replaces stored content.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/** Activities menu, activity lists, calendar, programme pages. */
public class ActivitatsTest extends AppTestBase {

    /**
     * The featured list's URL. It is the key of the seeded list, the parent of the seeded item and
     * the key of its refresh record.
     */
    private static final String FEATURED = "http://activities.example/ca/categories/2/featured.json?lang=ca";

    private static ListView menu(MainActivity main) throws Exception {
        // The drawer constant is a drawer position, which counts the header as 0.
        openSection(main, Constants.Sections.ACTIVITATS_DRAWER);
        final ListView menu = (ListView) main.findViewById(R.id.listView_consultori_fragmentconsultori);
        // Eight is the featured row plus the seven menu entries checked in the next test.
        waitFor("activities menu", () -> menu.getCount() == 8);
        return menu;
    }

    @Test
    public void menuShowsFeaturedActivityOverSevenRows() throws Exception {
        MainActivity main = startMain().get();
        ListView menu = menu(main);
        // The featured row shows a label, the activity's title, its date range and its place, in
        // that order.
        assertEquals(Arrays.asList(main.getString(R.string.destacado), "Concert solidari de Nadal", "20.12.2026 - 20.12.2026", "Auditori municipal"),
                texts(menu.getAdapter().getView(0, null, menu)));
        // Rows 1 to 7 must match the resource array entry for entry, so the array needs exactly
        // seven items.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.menu_actividades)),
                Arrays.asList(menu.getItemAtPosition(1), menu.getItemAtPosition(2), menu.getItemAtPosition(3), menu.getItemAtPosition(4),
                        menu.getItemAtPosition(5), menu.getItemAtPosition(6), menu.getItemAtPosition(7)));

        // Tapping the featured row opens the activity page. Its HTML must carry the same date
        // range and place, plus the image.
        clickRow(menu, 0);
        ArticleActivityActividad activity = startedActivity(ArticleActivityActividad.class);
        String html = webData(activity.findViewById(R.id.webview_article_activity));
        assertTrue(html.contains("<small>20.12.2026 - 20.12.2026</small>"));
        assertTrue(html.contains("<p class='place'>Auditori municipal</p>"));
        assertTrue(html.contains("<img src=\"http://activities.example/images/activitat.png\"></img>"));
    }

    @Test
    public void featuredActivityReplacesTheCachedOne() throws Exception {
        DataSource db = DataSource.getInstance(RuntimeEnvironment.getApplication());
        // Seeds a stored featured list with one old activity and its article.
        db.insertList(new Llista("Actividad Destacada", FEATURED));
        Item old = new Item("Old activity", "http://activities.example/ca/articles/1.json", "", FEATURED);
        old.setArticle(new Article("Old activity", "", "Old place", "", "01.01.2026 - 01.01.2026", "", old.getUrl()));
        db.addArrayItemArticle(new ArrayList<Item>(Arrays.asList(old)));
        // Stamps that list's last fetch 14,400,000 ms (four hours) back.
        db.insertRefresh(new Refresh(FEATURED, new Date(System.currentTimeMillis() - 4 * 60 * 60 * 1000)));

        final ListView menu = menu(startMain().get());
        // The old activity must give way to the downloaded one. Afterwards only one item is stored
        // under the list, and the old title no longer resolves.
        waitFor("new featured", () -> texts(menu.getAdapter().getView(0, null, menu)).contains("Concert solidari de Nadal"));
        assertEquals(1, db.getArrayItemsArticles(FEATURED).size());
        assertNull(db.getActivityFromTitle("Old activity"));
    }

    @Test
    public void activityListsShowDateRangeAndPlace() throws Exception {
        ListView menu = menu(startMain().get());
        // The two arrays pair by index: menu row 1 must list 5 activities, row 5 one, and rows 6
        // and 7 two each.
        int[] rows = {1, 5, 6, 7};
        int[] counts = {5, 1, 2, 2};
        ListView activities = null;
        for (int i = 0; i < rows.length; i++) {
            clickRow(menu, rows[i]);
            ListActividadesActivity list = startedActivity(ListActividadesActivity.class);
            // Each list's toolbar title must equal the text of the menu row that opened it.
            assertEquals(menu.getItemAtPosition(rows[i]), ((Toolbar) list.findViewById(R.id.tool_bar)).getTitle());
            final ListView shown = (ListView) list.findViewById(R.id.listView_consultori_listconsultori);
            final int count = counts[i];
            waitFor("activities of row " + rows[i], () -> shown.getCount() == count);
            // Keeps the last list opened, from row 7, for the checks after the loop.
            activities = shown;
        }
        assertEquals(Arrays.asList("Jornada per a professionals de la salut", "05.02.2027 - 06.02.2027", "Centre de congressos"),
                texts(activities.getAdapter().getView(1, null, activities)));
        clickRow(activities, 1);
        ArticleActivityActividad activity = startedActivity(ArticleActivityActividad.class);
        assertTrue(webData(activity.findViewById(R.id.webview_article_activity)).contains("<h2 class='article_title'>Jornada per a professionals de la salut</h2>"));
    }

    /** The calendar's day cells that read text. */
    private static ArrayList<TextView> days(View view, String text) {
        ArrayList<TextView> out = new ArrayList<TextView>();
        // Buttons are skipped so the header's arrows never count as a day. Because the walk is
        // depth-first in child order, get(0) is the first match in that order.
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().toString().equals(text)) {
            out.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(days(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return out;
    }

    /** Presses previous or next until the calendar, which opens on this month, shows month/year. */
    private static void showMonth(View calendar, int year, int month) {
        Calendar now = Calendar.getInstance();
        // Month is 1-based and Calendar.MONTH is 0-based, hence the +1. If the calendar opens on
        // November of year Y and the target is February of Y+1, steps is (12Y+14) - (12Y+11) = 3:
        // three taps on next.
        moveMonths(calendar, year * 12 + month - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1));
    }

    private static void moveMonths(View calendar, int steps) {
        // The calendar's first child must be its header, with previous at index 0 and next at
        // index 2.
        ViewGroup header = (ViewGroup) ((ViewGroup) calendar).getChildAt(0);
        for (int i = 0; i < Math.abs(steps); i++) {
            header.getChildAt(steps > 0 ? 2 : 0).performClick();
        }
    }

    @Test
    public void calendarMarksStartDaysAndListsTheDay() throws Exception {
        ListView menu = menu(startMain().get());
        // Downloads are held, so picking a month and a day first shows an empty list.
        holdDownloads();
        clickRow(menu, 2);
        CalendarActivity calendarActivity = startedActivity(CalendarActivity.class);
        final View calendar = calendarActivity.findViewById(R.id.calendarView);
        final ListView list = (ListView) calendarActivity.findViewById(R.id.listView_calendar);
        // Months and days can be picked before the download is in.
        showMonth(calendar, 2027, 2);
        days(calendar, "5").get(0).performClick();
        assertEquals(0, list.getCount());
        releaseDownloads();
        // Once downloads are released, the day an activity starts is marked and the following day
        // is not.
        waitFor("marked start day", () -> days(calendar, "5").get(0).isActivated());
        assertFalse(days(calendar, "6").get(0).isActivated());

        // In the month before, three start days are marked. Tapping one lists its single activity,
        // and tapping an unmarked day empties the list.
        moveMonths(calendar, -1);
        for (String day : new String[]{"9", "16", "24"}) {
            assertTrue(day, days(calendar, day).get(0).isActivated());
        }
        assertFalse(days(calendar, "10").get(0).isActivated());
        days(calendar, "16").get(0).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Hora del conte: el cos humà", ((Item) list.getItemAtPosition(0)).getTitle());
        clickRow(list, 0);
        ArticleActivityActividad activity = startedActivity(ArticleActivityActividad.class);
        assertTrue(webData(activity.findViewById(R.id.webview_article_activity)).contains("<p class='place'>Biblioteca central</p>"));

        days(calendar, "10").get(0).performClick();
        assertEquals(0, list.getCount());
    }

    @Test
    public void programmePagesShowTheirOwnImage() throws Exception {
        ListView menu = menu(startMain().get());
        // Menu rows 3 and 4 each open a web page with its own programme text and image.
        clickRow(menu, 3);
        final WebViewActivity respira = startedActivity(WebViewActivity.class);
        waitFor("Respira", () -> webData(respira.findViewById(R.id.webview_activity)).contains("El programa Respira"));
        assertTrue(webData(respira.findViewById(R.id.webview_activity)).contains("<img src=\"http://activities.example/images/respira.png\"/>"));

        clickRow(menu, 4);
        final WebViewActivity airea = startedActivity(WebViewActivity.class);
        waitFor("Airea", () -> webData(airea.findViewById(R.id.webview_activity)).contains("El programa Airea"));
        assertTrue(webData(airea.findViewById(R.id.webview_activity)).contains("<img src=\"http://activities.example/images/airea.png\"/>"));
    }

    @Test
    public void refreshMenuFetchesTheFeaturedActivityAgain() throws Exception {
        MainActivity main = startMain().get();
        menu(main);
        // Uses the featured URL, which the menu fetched when it loaded.
        refreshFromMenu(main, FEATURED);
    }
}
