/*
 * Shows a list of Consells article items for one list URL, and opens the chosen item in
 * ArticleActivityConsejos. onCreate reads the item and section from the launching intent, sets up
 * the toolbar, list and image adapter, then calls getInfo. getInfo either reads the stored items
 * from DataSource or, when online and the stored refresh time is missing or stale, fetches them
 * with AsyncGetConsultori. After a fetch, saveDB stores the list, its items and a new refresh
 * time, and getInfo runs again. The refresh menu action forces a fetch, and onStart reports a
 * screen view to Analytics.
 */
package com.obleno.inspira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.obleno.inspira.adapters.Adapter_ListConsultoriImage;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This activity is user for display a list of Articles with Consells.
 *
 */
public class ListConsellsActivity extends ActionBarActivity {
    public static final String TAG = ListConsellsActivity.class.getName();
    private ListView listView;
    private DataSource dataSource;
    /**
     * Set only from the intent extras; its URL keys the network fetch, the stored list, its items
     * and the refresh record.
     */
    private Item item;
    private int section;

    private Toolbar toolbar;

    private LinearLayout progressView;

    /**
     * Filled only by getFromDB; the click handler indexes it by position, which matches the rows
     * because the adapter gets the same list.
     */
    ArrayList<Item> listItems;


    private Adapter_ListConsultoriImage adapterImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_consultori);

        // Must run before the toolbar title is set, because item is read there and in every later
        // step.
        setExtras();

        dataSource = DataSource.getInstance(this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(item.getTitle());
        setToolbarColor();
        setSupportActionBar(toolbar);

        findViews();
        setAdapter();
        setListeners();
        // Runs last because it needs dataSource, the adapter and progressView, all of which are
        // set up above.
        getInfo();

    }

    private void setToolbarColor() {
        // A section matching none of the five cases leaves the toolbar with its layout colour.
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

        adapterImage = new Adapter_ListConsultoriImage(this);
        listView.setAdapter(adapterImage);
    }


    private void setExtras(){
        if (getIntent().getExtras() != null) {
            item = (Item) getIntent().getExtras().getSerializable("item");
            // getInt returns 0 when "section" is absent, and that value then selects the toolbar
            // colour and is passed on to the article screen.
            section = getIntent().getExtras().getInt("section");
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

                // The tapped row's position indexes listItems directly, so the list must already
                // have been loaded by getFromDB.
                initArticleActivity(listItems.get(position));
            }
        });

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
                // Unlike getInfo, this always fetches and ignores the stored refresh time.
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
        // The spinner stays visible until getFromDB hides it once the fetched data has been stored
        // and read back.
        progressView.setVisibility(View.VISIBLE);
        asyncTaskGetConsejoCategoriasArticulo();
    }

    /**
     * Open {@link ArticleActivityConsejos}.
     *
     * @param item
     */
    protected void initArticleActivity( Item item) {


        Intent intent = new Intent(ListConsellsActivity.this, ArticleActivityConsejos.class);
        intent.putExtra("item", item);
        intent.putExtra("section", section);
        startActivity(intent);
    }

    /**
     * Call the service to retrieve the Consejos.
     */
    private void asyncTaskGetConsejoCategoriasArticulo() {


        // onPostExecute runs on the main thread and builds a Llista from the response title, the
        // item URL and an empty third value.
        AsyncGetConsultori task = new AsyncGetConsultori(this) {



            @Override
            protected void onPostExecute(SlidServerResponse result) {
                String title = result.getTitle();
                Llista llista = new Llista(title, item.getUrl(), "");


                // A local list used only for saving; the field listItems changes only when getInfo
                // later reads the items back from the database.
                ArrayList<Item> listItems = result.getArrayItemsArticles();

                // Store in the BD
                saveDB(llista, listItems);

                //Display
                getInfo();

            }
        };


        task.execute(item.getUrl());

    }

    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        // Inserts the list, then its items, then a refresh record stamped with the current time;
        // the results are only logged, so a failed insert does not stop the later getInfo call.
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
     * If not call the service through {@link #asyncTaskGetConsejoCategoriasArticulo()}
     */
    private void getInfo() {

        // Online with a stored refresh time: fetch if needsRefresh says so, otherwise read the
        // database. Online with no refresh time: fetch. Offline: read the database if the list is
        // stored, otherwise show a no-connection toast.
        if (isOnline()) {
            if (dataSource.isRefresh(item.getUrl())) {

                Date dateDB = dataSource.getRefresh(item.getUrl());
                Boolean needsUpdate = Constants.needsRefresh(dateDB);

                if (needsUpdate) {
                    asyncTaskGetConsejoCategoriasArticulo();
                } else {
                    getFromDB();
                }

            } else {
                asyncTaskGetConsejoCategoriasArticulo();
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
     * Retrieve the information of the BD. Display in {@link #adapterImage}
     */
    private void getFromDB() {
        // Loads the items stored under the current URL and replaces the adapter contents, then
        // hides the spinner.
        listItems = dataSource.getArrayItemsArticles(item.getUrl());
        adapterImage.resetWithNewItems(listItems);
        progressView.setVisibility(View.GONE);

    }

    /**
     * Return if the device has access to internet
     * @return
     */
    public boolean isOnline() {


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online, so a fetch may start before
        // the connection is ready.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so a screen hit is sent on each
        // return, not only on creation.
        startAnalytics();
    }


    /**
     * Record the screen
     */
    private void startAnalytics(){
        BaseActivity app = (BaseActivity) getApplication();
        Tracker mTracker = app.getTracker();
        // The screen name includes the item title, so each Consells list is reported separately.
        mTracker.setScreenName("Consells "+item.getTitle());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }




}
