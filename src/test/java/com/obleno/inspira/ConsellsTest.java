/*
 * Checks the tips section reached from the drawer: a featured tip rendered as HTML in a WebView, a
 * category list whose rows open tip lists and tips, and a list of all tips. consells() starts
 * MainActivity, taps the drawer row Constants.Sections.CONSELLS_DRAWER and then selects and waits
 * for one tab, so each test starts on its own tab. The lists come from the pager's current page
 * through shownList, and the refresh checks backdate a stored refresh date and wait for a new
 * fetch.
 */
package com.obleno.inspira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;

import org.junit.Test;

import java.util.Arrays;

/** Featured tip, tip categories, all tips. */
public class ConsellsTest extends AppTestBase {

    private static MainActivity consells(int tab) throws Exception {
        final MainActivity main = startMain().get();
        openSection(main, Constants.Sections.CONSELLS_DRAWER);
        selectTab(main, tab);
        return main;
    }

    @Test
    public void featuredTipInWebViewAndRefresh() throws Exception {
        final MainActivity main = consells(0);
        // webData returns an empty string until the WebView has loaded something, so the wait ends
        // only once the fetched tip's HTML is in place.
        waitFor("featured tip", () -> webData(main.findViewById(R.id.webview_article_activity)).contains("Beu aigua sovint"));
        String html = webData(main.findViewById(R.id.webview_article_activity));
        assertTrue(html.contains("<p class='article_author'>Equip de salut</p>"));
        // The tip's image is written as an img start tag followed by an explicit closing tag.
        assertTrue(html.contains("<img src=\"http://foundation.example/images/consell.png\"></img>"));
        assertTrue(html.contains("Porta sempre una ampolla d'aigua"));
        // refreshFromMenu returns only when needsRefresh is false again for this URL, that is,
        // after the refetch has stored a new date.
        refreshFromMenu(main, "http://foundation.example/ca/categories/1/featured.json");
    }

    @Test
    public void categoryOpensItsTipsAndTheTip() throws Exception {
        final MainActivity main = consells(1);
        final ListView categories = shownList(main.findViewById(R.id.pager));
        // The 3 rows are two categories plus a final row carrying the aviso_consejos text, which
        // is why position 2 shows that string.
        waitFor("categories", () -> categories.getCount() == 3);
        assertEquals(Arrays.asList("Alimentació"), texts(categories.getAdapter().getView(0, null, categories)));
        assertEquals(Arrays.asList(main.getString(R.string.aviso_consejos)), texts(categories.getAdapter().getView(2, null, categories)));

        clickRow(categories, 0);
        ListConsellsActivity list = startedActivity(ListConsellsActivity.class);
        final ListView tips = (ListView) list.findViewById(R.id.listView_consultori_listconsultori);
        waitFor("tips", () -> tips.getCount() == 2);
        // Tip rows show the title and then the author.
        assertEquals(Arrays.asList("Redueix la sal", "Equip de salut"), texts(tips.getAdapter().getView(1, null, tips)));

        clickRow(tips, 1);
        ArticleActivityConsejos tip = startedActivity(ArticleActivityConsejos.class);
        String html = webData(tip.findViewById(R.id.webview_article_activity));
        assertTrue(html.contains("<h2 class='article_title'>Redueix la sal</h2>"));
        assertTrue(html.contains("<p>Cuina amb herbes aromàtiques.</p>"));
    }

    @Test
    public void allTipsOpenTheTipAndRefresh() throws Exception {
        final MainActivity main = consells(2);
        final ListView tips = shownList(main.findViewById(R.id.pager));
        // Position 2 is the third of the five tips, and position 4, clicked below, is the last
        // one.
        waitFor("all tips", () -> tips.getCount() == 5);
        assertEquals(Arrays.asList("Apaga les pantalles abans de dormir", "Equip de salut"), texts(tips.getAdapter().getView(2, null, tips)));
        clickRow(tips, 4);
        ArticleActivityConsejos tip = startedActivity(ArticleActivityConsejos.class);
        assertTrue(webData(tip.findViewById(R.id.webview_article_activity)).contains("<h2 class='article_title'>Beu aigua sovint</h2>"));
        // After the backdated refresh the list is rebuilt from the new fetch and must come back
        // with the same 5 rows.
        refreshFromMenu(main, "http://content.example/ca/categories/1/all_articles.json");
        waitFor("rows again", () -> tips.getCount() == 5);
    }
}
