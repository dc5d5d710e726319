/*
 * Fetches one featured entry for a category from a JSON endpoint, stores it in the local database
 * and then opens MainActivity. onCreate builds the request URL and starts the download task. The
 * task's onPostExecute turns the response into an Item with an attached Article under a new
 * Llista. saveDB writes these with a Refresh timestamp and launches MainActivity whatever the
 * write results are. The activity sets no content view of its own.
 */
package com.obleno.inspira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationsRefreshActividadesActivity extends ActionBarActivity {
    public static final String TAG = NotificationsRefreshActividadesActivity.class.getName();
    /**
     * Request URL after language substitution; also the key under which the list, the item's
     * parent link and the Refresh are stored.
     */
    private String urlGlobalCategory;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = DataSource.getInstance(this);

        getUrl();

        asyncTaskGetActividadDestacada();
    }

    private void getUrl(){

        // The language_calls string replaces every $$ occurrence; a value of "es", for example,
        // ends the URL with ?lang=es.
        urlGlobalCategory = "http://content.example/ca/categories/2/featured.json?lang=$$";
        String language = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$", language);

    }

    private void asyncTaskGetActividadDestacada() {
        AsyncGetConsultori task = new AsyncGetConsultori(this){

            @Override
            protected void onPostExecute(SlidServerResponse slidServerResponse) {

                String title = slidServerResponse.getTitle();
                String author = slidServerResponse.getAuthor();
                String image = slidServerResponse.getImage();
                String content = slidServerResponse.getContent();
                String store_url = slidServerResponse.getUrl();
                String store_funcionamiento = slidServerResponse.getDetails();
                String store_start_date = slidServerResponse.getStartDate();
                String store_end_date = slidServerResponse.getEndDate();

                // Joins both dates as "start - end"; string concatenation turns a null date into
                // the text "null".
                String data = store_start_date+" - "+ store_end_date;

                // The fourth argument ties the item to the category URL, the same value the Llista
                // and Refresh use.
                Item itemDestacado = new Item(title, store_url, "", urlGlobalCategory);


                Article article = new Article(title, author, store_funcionamiento, content,data, image, store_url);

                itemDestacado.setArticle(article);

                Llista actividadDestacada = new Llista("Actividad Destacada", urlGlobalCategory);

                saveDB(actividadDestacada, itemDestacado);
            }
        };
        task.execute(urlGlobalCategory);

    }

    private void saveDB(Llista actividadDestacada, Item itemDestacado){

        ArrayList<Item> listItems = new ArrayList<Item>();
        listItems.add(itemDestacado);

        // Removal runs before the inserts, so what it deletes for this URL cannot include the item
        // added in this pass. Each result is only logged; a false value does not stop the later
        // writes or the switch to MainActivity.
        boolean isRemoveItem = dataSource.removeItem(urlGlobalCategory);
        boolean isList = dataSource.insertList(actividadDestacada);
        boolean isArray = dataSource.addArrayItemArticle(listItems);

        Date date = Calendar.getInstance().getTime();

        // Timestamps this category URL with the current device time.
        Refresh refresh = new Refresh(urlGlobalCategory, date );
        boolean isRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "eliminado items = " + isRemoveItem);
        Log.e(TAG, "guardado LLISTA = " + isList);
        Log.e(TAG, "guardado Arrays = " + isArray);
        Log.e(TAG, "guardado Refresh = " + isRefresh);

        initMainActivity();
    }

    private void initMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting;
     * getActiveNetworkInfo yields null with no active network, which gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

}
