/*
 * Shows the list of Monografics and opens the chosen one as its own article list in
 * ListConsultoriActivity. onCreate reads the item from the intent, sets the articulo toolbar
 * colour and a plain-row adapter, then calls getInfo. getInfo reads the stored items or, when
 * online and the refresh time is missing or stale, fetches them with AsyncGetConsultori. The
 * response is saved with addList and addArrayItem under the item URL and read back with
 * getArrayItemsOfList, which is a different set of DataSource calls from the article list screens.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.adapters.Adapter_ListConsultori;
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
 * This activity is user for display a list of Articles with Monografics.
 *
 */
public class ListMonograficosActivity extends ActionBarActivity {

    public static final String TAG = ListMonograficosActivity.class.getName();
    /**
     * Row-type values that ListConsultoriActivity reads from the "type" extra; 0 selects its plain
     * adapter.
     */
    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;
    private ListView listView;
    private DataSource dataSource;

    /**
     * Taken from the "item" extra; its URL keys the fetch, the stored list and the refresh record.
     */
    private Item item;

    /**
     * Fixed at ARTICLES. This screen always uses the articulo colour and passes that section on.
     */
    private int section = Constants.Sections.ARTICLES;
    private Toolbar toolbar;

    /**
     * Set by getFromDB; the click handler reads it by position.
     */
    ArrayList<Item> listItems;

    private LinearLayout progressView;


    private Adapter_ListConsultori adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_consultori);


        // Must run before the toolbar title is set, because the title comes from item.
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

    private void setToolbarColor() {
        // Always the articulo colour; unlike the other list screens, no section switch is used
        // here.
        toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_articulo));
    }

    private void setAdapter() {

        adapter = new Adapter_ListConsultori(this);
        listView.setAdapter(adapter);
    }

    private void setExtras(){
        if (getIntent().getExtras() != null) {
            item = (Item) getIntent().getExtras().getSerializable("item");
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

                // Rows here are lists rather than articles, so a tap opens another list screen
                // instead of an article.
                initListConsultoriActivity(listItems.get(position));
            }
        });

    }


    /**
     * Open {@link ListConsultoriActivity}.
     *
     * @param item
     */
    private void initListConsultoriActivity(Item item) {
        Intent intent = new Intent(ListMonograficosActivity.this, ListConsultoriActivity.class);
        intent.putExtra("item", item);
        // The image row type and the Articles section make ListConsultoriActivity use the image
        // adapter built with its true flag.
        intent.putExtra("type", TYPE_IMAGE_ROW);
        intent.putExtra("section", Constants.Sections.ARTICLES);
        startActivity(intent);

    }

    /**
     * Call the service to retrieve the MOnograficos.
     */
    private void asyncTaskGetMonograficos() {


        // onPostExecute runs on the main thread and builds a Llista from the response title, the
        // current URL and an empty third value.
        AsyncGetConsultori task = new AsyncGetConsultori(this) {


            @Override
            protected void onPostExecute(SlidServerResponse result) {
                String title = result.getTitle();
                Llista llista = new Llista(title, item.getUrl(), "");
                // Uses getArrayItems rather than the article variant; this local list is only
                // saved, and the field is refreshed when getInfo reads the items back.
                ArrayList<Item> listItems = result.getArrayItems();

                saveDB(llista, listItems);

                getInfo();
            }
        };


        task.execute(item.getUrl());

    }

    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        boolean insertedList = dataSource.addList(llista);
        // The items are stored with the parent URL passed in explicitly, which is what lets
        // getArrayItemsOfList find them later.
        boolean insertedItems = dataSource.addArrayItem(listItems, item.getUrl());
        Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
        // The refresh time is stamped now; its insert result is not checked or logged.
        dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado LLISTA = " + insertedList);
        Log.e(TAG, "guardado Arrays = " + insertedItems);
    }

    /**
     * Chech in the BD if it has the data we seek. If has it. Display in on {@link #getFromDB()}.
     * If not call the service through {@link #asyncTaskGetMonograficos()}
     */
    private void getInfo() {

        // Online with a stored time fetches only if needsRefresh is true, online with no time
        // fetches, offline reads the stored list or shows the no-connection toast.
        if (isOnline()) {
            if (dataSource.isRefresh(item.getUrl())) {

                Date dateDB = dataSource.getRefresh(item.getUrl());
                Boolean needsUpdate = Constants.needsRefresh(dateDB);

                if (needsUpdate) {
                    asyncTaskGetMonograficos();
                } else {
                    getFromDB();
                }

            } else {
                asyncTaskGetMonograficos();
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
     * Retrieve the information of the BD. Display in {@link #adapter}
     */
    private void getFromDB() {
        // Reads the rows stored under this URL, replaces the adapter contents and hides the
        // spinner.
        listItems = dataSource.getArrayItemsOfList(item.getUrl());
        adapter.resetWithNewItems(listItems);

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
        // A fixed screen name is sent, so every Monografics list is reported as the same screen.
        mTracker.setScreenName("Monografics Llistat");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }


}
