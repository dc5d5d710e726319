/*
 * Tests the rules below the screens: Constants.needsRefresh's three-hour age limit, RssReader
 * parsing, SlidServerResponse turning server JSON into Items and Articles, Item ordering,
 * DataSource upserts and removals, and how ListConsultoriActivity chooses between its cache and
 * the network. Fixture files are read straight from stubs/data, the tree ContentServer serves. The
 * last two tests seed DataSource through cache() and open the feed list with an intent carrying an
 * Item, so the stored refresh date and the connection decide whether the list fetches.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.rss.RssItem;
import com.obleno.inspira.rss.RssReader;
import com.obleno.inspira.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules the content sections rest on: refresh age, feed and reply parsing, the cache and its order. */
public class ContentRulesTest extends AppTestBase {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 60 * 60 * 1000;
    /**
     * The feed whose list, item and refresh date cache() stores. The server's copy of this feed
     * has three items, and none of them is the cached one.
     */
    private static final String FEED = "http://portal.example/feeds/consultori-alimentacio.xml";

    /**
     * Decoding as UTF-8 keeps accented titles equal to the literals they are compared with.
     */
    private static String data(String path) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/data", path).toPath()), StandardCharsets.UTF_8);
    }

    private static SlidServerResponse reply(String json) throws Exception {
        return new SlidServerResponse(new JSONObject(json));
    }

    /**
     * Worked cases: now minus 10,740,000 ms is under three hours, so no refresh; now minus
     * 10,800,000 ms is three whole hours, so refresh; a date five hours ahead never needs one.
     */
    @Test
    public void refreshAfterThreeWholeHours() {
        long now = System.currentTimeMillis();
        assertFalse(Constants.needsRefresh(new Date(now - 3 * HOUR + 60000)));
        assertTrue(Constants.needsRefresh(new Date(now - 3 * HOUR)));
        assertFalse(Constants.needsRefresh(new Date(now + 5 * HOUR)));
    }

    @Test
    public void rssReaderReadsEveryItemField() throws Exception {
        // RssReader takes the feed text, not a URL, and keeps the items in feed order.
        List<RssItem> items = new RssReader(data("feeds/consultori-psicologia.xml")).getItems();
        assertEquals(2, items.size());
        RssItem first = items.get(0);
        assertEquals("Com gestionar l'ansietat als exàmens?", first.getTitle());
        assertEquals("http://portal.example/articles/ansietat-examens", first.getLink());
        assertEquals("Anna Vidal", first.getCreator());
        // The date stays the feed's raw text, and the content keeps its HTML.
        assertEquals("Thu, 05 Nov 2026 16:00:00 +0100", first.getDate());
        assertEquals("Resposta sobre l'ansietat i els exàmens.", first.getDescription());
        assertTrue(first.getContent().startsWith("<p><img src=\"http://portal.example/images/article.png\" alt="));
    }

    @Test(expected = Exception.class)
    public void rssReaderRefusesAnEmptyReply() throws Exception {
        // Empty input makes getItems throw. The test accepts any Exception type.
        new RssReader("").getItems();
    }

    @Test
    public void serverListsBecomeItems() throws Exception {
        List<Item> menu = reply(data("data/ca/consultori.json")).getArrayItems();
        assertEquals(5, menu.size());
        assertEquals("http://portal.example/feeds/consultori-psicologia.xml", menu.get(1).getUrl());
        // A reply with no item array gives an empty list, not an exception.
        assertTrue(reply("{\"title\":\"no items\"}").getArrayItems().isEmpty());

        List<Item> tips = reply(data("ca/categories/3.json")).getArrayItemsArticles();
        assertEquals("http://foundation.example/ca/categories/3.json", tips.get(0).getUrlLlista());
        assertEquals("Equip de salut", tips.get(0).getArticle().getCreator());
        // Each tip carries the URL of the list it came from, and its article's item URL equals the
        // item's own URL, which is how stored articles are matched to their items.
        assertEquals(tips.get(0).getUrl(), tips.get(0).getArticle().getUrlItem());

        Article activity = reply(data("ca/categories/2/activities_for_audience/p.json")).getArrayItemsArticlesActividades().get(1).getArticle();
        // An activity's date is built as its start and end days joined by " - ", and its
        // description holds the venue text.
        assertEquals("05.02.2027 - 06.02.2027", activity.getDate());
        assertEquals("Centre de congressos", activity.getDescription());
    }

    @Test
    public void searchPostsTakeTheirImageFromContent() throws Exception {
        // Template for one post: title, url, date, HTML content holding an img tag, and an
        // optional author block. Four posts are built from it: A png with an author, B gif with an
        // author, C png without an author, D png with an author.
        String post = "{\"title\":\"%s\",\"url\":\"u%s\",\"date\":\"2026-12-01 10:00:00\",\"content\":\"<img src=\\\"%s\\\" alt=\\\"x\\\">\"%s}";
        String author = ",\"author\":{\"name\":\"N\"}";
        String json = "{\"posts\":[" + String.format(post, "A", "1", "http://x/a.png", author) + ","
                + String.format(post, "B", "2", "http://x/b.gif", author) + ","
                + String.format(post, "C", "3", "http://x/c.png", "") + ","
                + String.format(post, "D", "4", "http://x/d.png", author) + "]}";
        List<Item> posts = reply(json).getArrayPostsArticlesBuscar();
        assertEquals(4, posts.size());
        assertEquals("http://x/a.png", posts.get(0).getArticle().getImageUrl());
        assertEquals("N", posts.get(0).getArticle().getCreator());
        // Worked results: a png src becomes the image URL (A and D), the gif in B is replaced by a
        // fixed default logo URL, and C's missing author gives an empty creator.
        assertEquals("http://www.foundation.example/mail/img/cast/logotipo.gif", posts.get(1).getArticle().getImageUrl());
        assertEquals("", posts.get(2).getArticle().getCreator());
        assertEquals("http://x/d.png", posts.get(3).getArticle().getImageUrl());
    }

    @Test
    public void itemsSortNewestFirst() {
        ArrayList<Item> items = new ArrayList<Item>();
        for (String date : new String[]{"Mon, 02 Nov 2026 09:30:00 +0100", "Wed, 18 Nov 2026 10:00:00 +0100", "Tue, 10 Nov 2026 12:15:00 +0100"}) {
            Item item = new Item(date, date);
            item.setArticle(new Article(date, "", "", "", date, "", date));
            items.add(item);
        }
        // The article dates are parsed so that the sort puts the newest first: the day-18 item,
        // then day 10, then day 2.
        Collections.sort(items);
        assertEquals(Arrays.asList("Wed, 18 Nov 2026 10:00:00 +0100", "Tue, 10 Nov 2026 12:15:00 +0100", "Mon, 02 Nov 2026 09:30:00 +0100"),
                Arrays.asList(items.get(0).getTitle(), items.get(1).getTitle(), items.get(2).getTitle()));
        // Comparing with an Item that has no article returns 0, so such items rank equal to any
        // other.
        assertEquals(0, items.get(0).compareTo(new Item("no article", "x")));
    }

    @Test
    public void dataSourceUpsertsAndRemoves() {
        DataSource db = DataSource.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(db.insertList(new Llista("Old", "L", "t")));
        // Both inserts return true, and the second replaces the first because lists are keyed by
        // their URL "L".
        assertTrue(db.insertList(new Llista("New", "L", "t2")));
        assertEquals("New", db.getLlista("L").getTitle());

        Item item = new Item("First", "I", "", "L");
        item.setArticle(new Article("First", "a", "", "c", "d", "", "I"));
        db.addArrayItemArticle(new ArrayList<Item>(Arrays.asList(item)));
        Item again = new Item("Second", "I", "", "L");
        again.setArticle(new Article("Second", "a", "", "c", "d", "", "I"));
        // Items are keyed by URL "I", so the second add replaces the first: one item remains, and
        // only the new title is found.
        db.addArrayItemArticle(new ArrayList<Item>(Arrays.asList(again)));
        assertEquals(1, db.getArrayItemsArticles("L").size());
        assertEquals("Second", db.getActivityFromTitle("Second").getArticle().getTitle());
        assertNull(db.getActivityFromTitle("First"));

        // The time is cut to whole seconds so that it can compare equal after the round trip
        // through the database. The second insert for "L" replaces the zero date.
        Date when = new Date(System.currentTimeMillis() / 1000 * 1000);
        db.insertRefresh(new Refresh("L", new Date(0)));
        db.insertRefresh(new Refresh("L", when));
        assertEquals(when, db.getRefresh("L"));

        assertTrue(db.removeLlistaAndItems(new Llista("New", "L")));
        assertFalse(db.isList("L"));
        assertTrue(db.getArrayItemsOfList("L").isEmpty());
        db.insertList(new Llista("Empty", "E"));
        // For a list with no items the call returns false, yet the list row is still removed, as
        // the next line checks.
        assertFalse(db.removeLlistaAndItems(new Llista("Empty", "E")));
        assertFalse(db.isList("E"));
    }

    /** Caches the feed's list with one item that the server does not have, fetched at the given time. */
    private static void cache(Date fetched) {
        DataSource db = DataSource.getInstance(RuntimeEnvironment.getApplication());
        // The list goes in with a null third field, the form the feed screen finds when it opens.
        db.insertList(new Llista("Alimentació", FEED, null));
        Item cached = new Item("Cached answer", "http://portal.example/articles/cached", "", FEED);
        cached.setArticle(new Article("Cached answer", "a", "", "c", "Sun, 01 Nov 2026 09:00:00 +0100", "", cached.getUrl()));
        db.addArrayItemArticle(new ArrayList<Item>(Arrays.asList(cached)));
        // The refresh date passed in is the only thing that differs between calls, so it alone
        // makes the cache fresh or stale.
        db.insertRefresh(new Refresh(FEED, fetched));
    }

    private static ListView openFeed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListConsultoriActivity.class);
        // The extra holds an Item with the list title and the feed URL, which is what the screen
        // reads to know which feed to show.
        intent.putExtra("item", new Item("Alimentació", FEED));
        return (ListView) Robolectric.buildActivity(ListConsultoriActivity.class, intent).setup().get()
                .findViewById(R.id.listView_consultori_listconsultori);
    }

    @Test
    public void freshCacheIsShownAndStaleCacheIsFetchedAgain() throws Exception {
        cache(new Date(System.currentTimeMillis() - 2 * HOUR));
        // With a two-hour-old refresh date the cache counts as fresh: one cached row, shown with
        // no fetch and no wait.
        ListView fresh = openFeed();
        assertEquals(1, fresh.getCount());
        assertEquals("Cached answer", ((Item) fresh.getItemAtPosition(0)).getTitle());

        cache(new Date(System.currentTimeMillis() - 4 * HOUR));
        final ListView stale = openFeed();
        // With a four-hour-old date the list is fetched again. The 4 rows are the server's three
        // plus the cached item, which is kept, and the newest fetched answer sorts first.
        waitFor("fetched rows", () -> stale.getCount() == 4);
        assertEquals("Quanta fruita cal menjar?", ((Item) stale.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void offlineShowsTheCachedListOrTheToast() {
        goOffline();
        // Offline with nothing stored, the screen shows 0 rows and the not_connection toast.
        ListView nothing = openFeed();
        assertEquals(0, nothing.getCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_connection), ShadowToast.getTextOfLatestToast());

        cache(new Date(0));
        // The zero date would make the cache stale, yet offline the stored row is still shown.
        ListView cached = openFeed();
        assertEquals(1, cached.getCount());
    }
}
