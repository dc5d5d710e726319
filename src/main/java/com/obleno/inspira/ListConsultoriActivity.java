/*
 * Shows the items of one list URL, read from an RSS feed, and opens the chosen item in
 * ArticleActivity. onCreate reads the item, row type, section and articles flag from the intent,
 * then picks one of two adapters and calls getInfo. getInfo shows the stored items, or, when
 * online and the refresh time is missing or stale, downloads the XML with the inner AsyncGetXml.
 * parseXMLtoObject turns each feed entry into an Item with an attached Article, saves everything
 * through saveDB and calls getInfo again. The type value chosen at creation decides which adapter
 * getFromDB fills.
 */
package com.obleno.inspira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.adapters.Adapter_ListConsultori;
import com.obleno.inspira.adapters.Adapter_ListConsultoriImage;
import com.obleno.inspira.controllers.StoreController;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.rss.RssItem;
import com.obleno.inspira.rss.RssReader;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ListConsultoriActivity extends ActionBarActivity {
    public static final String TAG = ListConsultoriActivity.class.getName();
    private ListView listView;
    /**
     * 0 selects the plain-row adapter and any other value the image adapter; the choice is made
     * once in setAdapter, and getFromDB relies on the same test.
     */
    private int type;
    private DataSource dataSource;
    private Item item;
    private int section;
    /**
     * Together with the Consultori section, this makes getFromDB sort the items before showing
     * them.
     */
    private boolean isArticles = false;

    private Toolbar toolbar;

    private LinearLayout progressView;

    ArrayList<Item> listItems;


    private Adapter_ListConsultori adapterSimple;
    private Adapter_ListConsultoriImage adapterImage;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_consultori);

        // Must come first: item, type and section are all read by the toolbar, adapter and loading
        // steps below.
        setExtras();

        dataSource = DataSource.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(item.getTitle());
        setToolbarColor();
        setSupportActionBar(toolbar);

        findViews();
        setAdapter();
        setListeners();
        getInfo();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case R.id.action_refresh_menu:
                // Forces a new XML download whatever the stored refresh time is.
                refreshFragment();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    /**
     * Refresh the fragment
     */
    private void refreshFragment() {
        // The spinner is hidden later by getFromDB, or by the error path in parseXMLtoObject.
        progressView.setVisibility(View.VISIBLE);

        asyncTaskGetConsultoriXml();
    }

    private void setToolbarColor() {
        switch(section){
            case Constants.Sections.CONSULTORI:
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consultorio));
                break;
            case Constants.Sections.ARTICLES:
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_articulo));
                break;
            case Constants.Sections.CONSELLS:
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consejos));
                break;
            case Constants.Sections.ACTIVITATS:
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_activitades));
                break;
            case Constants.Sections.APP:
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_app));
                break;
        }
    }

    private void setAdapter() {

        // Only one of the two adapter fields is created, so the other stays null for the life of
        // the activity.
        if (type == 0) {
            adapterSimple = new Adapter_ListConsultori(this);
            listView.setAdapter(adapterSimple);
        } else {
            // The Articles section gets the image adapter built with its true flag; every other
            // section with a non-zero type gets the one-argument constructor.
            if (section == Constants.Sections.ARTICLES){
                adapterImage = new Adapter_ListConsultoriImage(this, true);
            }else{
                adapterImage = new Adapter_ListConsultoriImage(this);
            }

            listView.setAdapter(adapterImage);

        }
    }

    private void setExtras(){
        if (getIntent().getExtras() != null) {
            item = (Item) getIntent().getExtras().getSerializable("item");
            // getInt returns 0 when "type" is missing, which selects the plain adapter; getBoolean
            // falls back to false for "articles".
            type = getIntent().getExtras().getInt("type");
            section = getIntent().getExtras().getInt("section");
            isArticles = getIntent().getExtras().getBoolean("articles", false);
            Log.e(TAG,"TYPE = "+type);
            Log.e(TAG,""+item.toString());
        }
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView_consultori_listconsultori);
        progressView = (LinearLayout) findViewById(R.id.progress_view);
    }

    private void setListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The position is used directly as an index into listItems, which getFromDB set to
                // the same list the adapter shows.
                initArticleActivity(listItems.get(position));
            }
        });

    }
    /**
     * Open {@link ArticleActivity}.
     *
     * @param item
     */
    protected void initArticleActivity(Item item) {

        Intent intent = new Intent(ListConsultoriActivity.this, ArticleActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("section", section);
        startActivity(intent);

    }

    /**
     * Parser the rss and get them as a {@link RssItem} and the data as Rss. Save the info to DB.
     *
     * @param xml
     */
    private void parseXMLtoObject(String xml) {


        // Any exception from reading the feed, including one caused by a null download result, is
        // caught below.
        RssReader rssReader = new RssReader(xml);

        try {
            List<RssItem> listRss = rssReader.getItems();
            // The Llista keeps the title, URL and data of the item this screen was opened with.
            Llista llista = new Llista(item.getTitle(), item.getUrl(), item.getData());
            ArrayList<Item> listItemsDB = new ArrayList<Item>();

            for (RssItem rss : listRss) {

                String content = rss.getContent();
                String urlImage = getImageFromContent(content);


                // Each entry becomes an Item with the entry title and link, an empty third value,
                // and the current list URL as its fourth value, which links it to that list.
                Item itemDB = new Item(rss.getTitle(), rss.getLink(), "", item.getUrl());


                // The Article holds the full entry fields plus the image URL taken from the
                // content, and is linked back through the item's link.
                Article articleDB =
                        new Article(
                                rss.getTitle(),
                                rss.getCreator(),
                                rss.getDescription(),
                                rss.getContent(),
                                rss.getDate(),
                                urlImage,
                                itemDB.getUrl());
                itemDB.setArticle(articleDB);


                listItemsDB.add(itemDB);
            }
            saveDB(llista, listItemsDB);
            // After saving, getInfo runs again and the stored refresh time decides between reading
            // the database and fetching once more.
            getInfo();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the spinner is hidden and the no-connection toast is shown, whatever the
            // actual cause.
            progressView.setVisibility(View.GONE);
            Toast.makeText(this, R.string.not_connection, Toast.LENGTH_SHORT).show();
        }


    }

    private String getImageFromContent(String content) {
        // Returns an empty string when there is no content or no src=" attribute.
        if (content == null || !content.contains("src=\"")) return "";
        int srcOrig = content.indexOf("src=\"");
        int srcEnd = content.indexOf("alt=", srcOrig);
        String urlImage = "";

        try {
            // Skips the five characters of src=" and stops two characters before alt=, dropping
            // the closing quote and the space. For <img src="a.jpg" alt=""> srcOrig is 5, so the
            // substring runs from 10 to 15 and gives a.jpg. If no alt= follows, srcEnd is -1 and
            // the exception below leaves the result empty.
            urlImage = content.substring(srcOrig + 5, srcEnd - 2);
            Log.e(TAG, "URL_IMAGE: " + urlImage);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "INDEX OUTBAND_getImageFromContent");
        }
        return urlImage;
    }

    /**
     * Call {@link AsyncGetXml}.
     */
    private void asyncTaskGetConsultoriXml() {

        // The application context is handed to the background task; onPostExecute runs on the main
        // thread, so parsing, saving and updating the adapter all happen there.
        AsyncGetXml task = new AsyncGetXml(getApplicationContext()) {

            @Override
            protected void onPostExecute(String result) {
                parseXMLtoObject(result);
            }
        };


        task.execute(item.getUrl());

    }


    /**
     * AsycnTask to retrieve the xml.
     */
    public class AsyncGetXml extends AsyncTask<String, String, String> {

        private Context context;

        /**
         * Protected, so instances are created here as anonymous subclasses that supply
         * onPostExecute.
         */
        protected AsyncGetXml(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; params[0] is the list URL passed to execute.
            StoreController sc = new StoreController(context);

            String r = sc.getXml(params[0]);

            return r;
        }

    }

    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        // Stores the list, its items and a refresh record stamped now; the insert results are only
        // written to the log.
        boolean insertedList = dataSource.insertList(llista);
        boolean insertedItems = dataSource.addArrayItemArticle(listItems);
        Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
        boolean insertedRefresh = dataSource.insertRefresh(refresh);
        Log.e(TAG, "guardado LLISTA = " + insertedList + llista);
        Log.e(TAG, "guardado Arrays = " + insertedItems);
        Log.e(TAG, "guardado refresh = " + insertedRefresh + refresh);
    }
    /**
     * Chech in the BD if it has the data we seek. If has it. Display in on {@link #getFromDB()}.
     * If not call the service through {@link #asyncTaskGetConsultoriXml()}
     */
    private void getInfo() {

        // The same decision as in the other list screens: online with a stored time fetches only
        // when needsRefresh is true, online with no time always fetches, offline reads the stored
        // list or shows a toast.
        if (isOnline()) {
            if (dataSource.isRefresh(item.getUrl())) {

                Date dateDB = dataSource.getRefresh(item.getUrl());
                Boolean needsUpdate = Constants.needsRefresh(dateDB);

                if (needsUpdate) {
                    asyncTaskGetConsultoriXml();
                } else {
                    getFromDB();
                }

            } else {
                asyncTaskGetConsultoriXml();
            }

        } else {

            if (dataSource.isList(item.getUrl())) {
                getFromDB();

            } else {
                Toast.makeText(this, R.string.not_connection, Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Retrieve the information of the BD. Display in {@link #adapterSimple} or {@link #adapterImage}
     */
    private void getFromDB() {
        listItems = dataSource.getArrayItemsArticles(item.getUrl());

        // Collections.sort uses the natural ordering of Item, so it runs only for the articles
        // flag or the Consultori section; other lists keep the order the database returns.
        if (isArticles || section == Constants.Sections.CONSULTORI) {
            Collections.sort(listItems);
        }

        // Uses the same type test as setAdapter, so the call always reaches the adapter that was
        // actually created.
        if (type == 0){
            adapterSimple.resetWithNewItems(listItems);
        }else{
            adapterImage.resetWithNewItems(listItems);
        }
        progressView.setVisibility(View.GONE);

    }

    /**
     * Return if the device has access to internet
     * @return
     */
    public boolean isOnline() {


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        startAnalytics();
    }

    /**
     * Record the screen
     */
    private void startAnalytics(){
        BaseActivity app = (BaseActivity) getApplication();
        Tracker mTracker = app.getTracker();
        // Reports the screen under a name that includes the list title, each time onStart runs.
        mTracker.setScreenName("Consultori "+item.getTitle());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }



}
