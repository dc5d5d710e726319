/*
 * Refreshes the newest article feed in two network steps and caches it locally before opening
 * MainActivity. A JSON request first lists feeds, and only the first entry is kept in the field
 * item. The inner AsyncGetXml task then downloads that entry's URL as XML. parseXMLtoObject turns
 * each RSS entry into an Item with an Article, and saveDB stores them under a Llista for the feed
 * with a Refresh timestamp. The field item links the two tasks, so it must be set before
 * asyncTaskGetConsultoriXml runs.
 */
package com.obleno.inspira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.controllers.StoreController;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.rss.RssItem;
import com.obleno.inspira.rss.RssReader;
import com.obleno.inspira.task.AsyncGetArticles;
import com.obleno.inspira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationsRefreshArticleActivity extends ActionBarActivity {
    public static final String TAG = NotificationsRefreshArticleActivity.class.getName();
    private String urlGlobalCategory;
    private DataSource dataSource;
    /**
     * Holds the last response from the JSON step; parseXMLtoObject builds its own list and does
     * not touch this field.
     */
    private ArrayList<Item> listItems;
    /**
     * First feed entry from the JSON step; its URL keys the Llista, each RSS Item's parent link
     * and the Refresh.
     */
    private Item item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = DataSource.getInstance(this);

        getUrl();

        asyncTaskGetArticles();
    }

    private void getUrl() {
        // Here $$ sits in the path while the lang query stays fixed; the language_calls string
        // fills the path segment.
        urlGlobalCategory = "http://content.example/data/$$/noticies.json?lang=ca";
        String language = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$", language);
    }

    private void asyncTaskGetArticles() {
        AsyncGetArticles task = new AsyncGetArticles(this){
            @Override
            protected void onPostExecute(SlidServerResponse slidServerResponse) {
                listItems = slidServerResponse.getArrayItems();
                // Only the first entry is used; with none, MainActivity opens on what is cached.
                if (listItems.isEmpty()) {
                    initMainActivity();
                    return;
                }
                item = listItems.get(0);
                asyncTaskGetConsultoriXml();

            }

        };
        task.execute(urlGlobalCategory);


    }

    private void asyncTaskGetConsultoriXml() {
        AsyncGetXml task = new AsyncGetXml(getApplicationContext()){
            @Override
            protected void onPostExecute(String xml) {
                parseXMLtoObject(xml);
            }
        };
        // Runs only after onPostExecute has set item, since the URL comes from it.
        task.execute(item.getUrl());
    }

    private void parseXMLtoObject(String response){
        RssReader rssReader = new RssReader(response);
        try {
            final List<RssItem> rssItems = rssReader.getItems();

            Llista llista = new Llista(item.getTitle(), item.getUrl(), item.getData());

            // This local list and the loop's local item shadow the fields, so the parent link
            // below needs this.item to reach the feed entry.
            ArrayList<Item> listItems = new ArrayList<Item>();

            for (RssItem rssItem : rssItems) {

                String content = rssItem.getContent();

                String url_image = getImageFromContent(content);


                Item item = new Item(rssItem.getTitle(), rssItem.getLink(), "", this.item.getUrl());
                // item.getUrl() here belongs to the new loop Item built from the RSS link, not to
                // the feed entry held in the field.
                Article itemArticle = new Article(rssItem.getTitle(), rssItem.getCreator(), rssItem.getDescription(), rssItem.getContent(), rssItem.getDate(), url_image, item.getUrl());
                item.setArticle(itemArticle);

                listItems.add(item);

            }


            saveDB(llista, listItems);

        } catch (Exception e) {
            // Any failure while reading the feed skips saveDB. No refresh is stored, and
            // MainActivity opens on what is cached.
            e.printStackTrace();
            initMainActivity();
        }
    }

    /**
     * Extracts the image URL from the src attribute of the first img tag in the content.
     */
    private String getImageFromContent(String content) {
        // Null content, or content without src=", returns the empty string at once.
        if (content == null || !content.contains("src=\"")) return "";
        int start = content.indexOf("src=\"");
        int end = content.indexOf("alt=", start);

        String url_image = "";

        try {
            // Skips the five characters of src=" and stops two characters before alt=, dropping
            // the closing quote and the space. For <img src="a.jpg" alt=""> start is 5, end is 17
            // and the result is a.jpg. With no alt= after src, end is -1, substring throws, and
            // the empty string is returned.
            url_image = content.substring(start + 5, end - 2);

            Log.e(TAG, "URL_IMAGE: " + url_image);
        } catch (IndexOutOfBoundsException oobe) {
            Log.e(TAG, "INDEX OUTBAND_getImageFromContent");
        }

        return url_image;
    }


    /**
     * Downloads the raw XML on a background thread through StoreController.getXml; the
     * onPostExecute override above runs on the main thread.
     */
    public class AsyncGetXml extends AsyncTask<String, String, String> {
        private Context context;

        protected AsyncGetXml(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            StoreController sc = new StoreController(context);

            String response = sc.getXml(params[0]);

            return response;
        }

    }
    private void saveDB(Llista llista, ArrayList<Item> items){
        boolean isList = dataSource.insertList(llista);
        boolean isArray = dataSource.addArrayItemArticle(items);

        Date date = Calendar.getInstance().getTime();

        // Keyed by the feed entry's URL, matching the Llista and the parent link of each stored
        // Item.
        Refresh refresh = new Refresh(item.getUrl(), date );
        boolean isRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado LLISTA = " + isList);
        Log.e(TAG, "guardado Arrays = " + isArray);
        Log.e(TAG, "guardado refresh = " + isRefresh);

        initMainActivity();
    }

    private void initMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

}
