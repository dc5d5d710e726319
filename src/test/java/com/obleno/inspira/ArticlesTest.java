/*
 * Drives MainActivity's articles section through its pager tabs (0 recent, 1 categories, 2 search)
 * against ContentServer, which AppTestBase starts over stubs/data. The tests check list rows, the
 * activities that row clicks start, and the HTML those activities load into their WebViews. A row
 * is read by asking the list's adapter for a fresh view and collecting its visible TextView texts.
 * An opened screen is rebuilt from the last intent the app started, through startedActivity. Feeds
 * load in the background and post their results to the main looper, so every check on fetched data
 * goes through waitFor.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

/** Recent articles, categories and monographs, search, reading an article. */
public class ArticlesTest extends AppTestBase {

    /**
     * The refresh row stored under this URL decides whether the recent tab fetches.
     * refreshFromMenu backdates it to force a refetch, and recentArticlesStoredEmptyShowNoRows
     * stamps it with the current time before any rows are stored.
     */
    private static final String RECENTS = "http://news.example/feeds/recents.xml";

    /**
     * shownList keeps only the pager child whose left edge equals currentItem times the pager
     * width, so a list on a neighbouring page that is already laid out is never returned.
     */
    private static ListView tab(MainActivity main, int tab) throws Exception {
        selectTab(main, tab);
        return shownList(main.findViewById(R.id.pager));
    }

    @Test
    public void recentArticlesWithFeaturedHeaderAndRefresh() throws Exception {
        final MainActivity main = startMain().get();
        final ListView list = tab(main, 0);
        // getCount includes header views, and getAdapter on a ListView with headers returns the
        // wrapping adapter, so positions 0 to 2 cover the featured header and both plain rows.
        waitFor("recent rows", () -> list.getCount() == 3);
        assertEquals(Arrays.asList("Deu consells per a una tornada a l'escola saludable", "14.12.2026"),
                texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("Moure's a l'hivern", "11.12.2026"), texts(list.getAdapter().getView(1, null, list)));
        assertEquals(Arrays.asList("L'aigua, la millor beguda", "10.12.2026"), texts(list.getAdapter().getView(2, null, list)));

        refreshFromMenu(main, RECENTS);
        // After the refetch the total must again be 3 with exactly one header view, so the
        // featured article comes back as a header and not as an extra row.
        waitFor("rows again", () -> list.getCount() == 3 && list.getHeaderViewsCount() == 1);
    }

    @Test
    public void recentArticlesStoredEmptyShowNoRows() throws Exception {
        // With a current refresh date and nothing cached for this URL, the tab shows its empty
        // store and does not fetch, so the count is 0 right after the tab opens, without waiting.
        DataSource.getInstance(RuntimeEnvironment.getApplication()).insertRefresh(new Refresh(RECENTS, new Date()));
        ListView list = tab(startMain().get(), 0);
        assertEquals(0, list.getCount());
    }

    @Test
    public void articleShowsDateTitleAuthorContentAndShares() throws Exception {
        final MainActivity main = startMain().get();
        final ListView list = tab(main, 0);
        waitFor("recent rows", () -> list.getCount() == 3);
        // clickRow counts header rows, so position 1 is the first plain row after the featured
        // header.
        clickRow(list, 1);
        ArticleActivity article = startedActivity(ArticleActivity.class);
        String html = webData(article.findViewById(R.id.webview_article_activity));
        assertTrue(html.contains("<p class='article_date'><small>11.12.2026</small></p>"));
        // Apostrophes in the title are escaped as &#39; inside the HTML, while the share text
        // below keeps them raw.
        assertTrue(html.contains("<h2 class='article_title'>Moure&#39;s a l&#39;hivern</h2>"));
        assertTrue(html.contains("<p class='article_author'>Sara Coll</p>"));
        assertTrue(html.contains("Idees per fer activitat física quan fa fred."));

        shadowOf(article).clickMenuItem(R.id.action_share_menu);
        // The share menu starts a chooser, and the share intent itself travels inside it as
        // EXTRA_INTENT. Its text is the title, " - ", and the article link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Moure's a l'hivern - http://portal.example/articles/hivern", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoriesOpenListsAndMonographs() throws Exception {
        final MainActivity main = startMain().get();
        final ListView categories = tab(main, 1);
        waitFor("categories", () -> categories.getCount() == 4);

        clickRow(categories, 0);
        ListConsultoriActivity nutrition = startedActivity(ListConsultoriActivity.class);
        final ListView rows = (ListView) nutrition.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("category rows", () -> rows.getCount() == 2);
        assertEquals(Arrays.asList("Berenars saludables", "30.11.2026"), texts(rows.getAdapter().getView(0, null, rows)));
        assertEquals(Arrays.asList("Llegums, un tresor a la cuina", "03.11.2026"), texts(rows.getAdapter().getView(1, null, rows)));

        // The categories list still belongs to the running MainActivity. Row 0's intent was
        // already taken at the previous startedActivity, so the next started intent is row 3's.
        clickRow(categories, 3);
        ListMonograficosActivity monographs = startedActivity(ListMonograficosActivity.class);
        final ListView topics = (ListView) monographs.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("monographs", () -> topics.getCount() == 2);
        // Monograph rows show only a title, with no date line.
        assertEquals(Arrays.asList("L'estrès"), texts(topics.getAdapter().getView(0, null, topics)));
        clickRow(topics, 1);
        ListConsultoriActivity sleep = startedActivity(ListConsultoriActivity.class);
        final ListView sleepRows = (ListView) sleep.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("monograph rows", () -> sleepRows.getCount() == 2);
        assertEquals(Arrays.asList("Per què dormim?", "12.11.2026"), texts(sleepRows.getAdapter().getView(0, null, sleepRows)));
    }

    @Test
    public void searchListsMatchingPostsAndOpensThem() throws Exception {
        final MainActivity main = startMain().get();
        final ListView results = tab(main, 2);
        EditText text = (EditText) main.findViewById(R.id.search_editText);

        main.findViewById(R.id.imageButton_search).performClick();
        // The empty query is refused before any request: the click raises an alert with
        // form_msg_fail, and idling lets posted work finish before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.form_msg_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        text.setText("per dormir");
        main.findViewById(R.id.imageButton_search).performClick();
        waitFor("results", () -> results.getCount() == 1);
        assertEquals(Arrays.asList("Rutines per dormir bé", "25.11.2026"), texts(results.getAdapter().getView(0, null, results)));
        clickRow(results, 0);
        ArticleActivity article = startedActivity(ArticleActivity.class);
        String html = webData(article.findViewById(R.id.webview_article_activity));
        assertTrue(html.contains("<small>25.11.2026</small>"));
        assertTrue(html.contains("<p class='article_author'>Dr. Oriol Mas</p>"));

        // The search field still holds the last query, so only the missing active network makes
        // this click show the not_connection toast.
        goOffline();
        main.findViewById(R.id.imageButton_search).performClick();
        assertEquals(main.getString(R.string.not_connection), ShadowToast.getTextOfLatestToast());
    }
}
