/*
 * Downloads the featured tip for its category, stores it as a single Item with an Article, records
 * a Refresh for the category URL and opens MainActivity. Unlike the other refresh activities, it
 * inserts no Llista and removes nothing before adding the item. The task's onPostExecute builds
 * the objects and hands them to saveDB, which logs each write result and continues regardless.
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
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationsRefreshConsejosActivity extends ActionBarActivity {
    public static final String TAG = NotificationsRefreshConsejosActivity.class.getName();
    private String urlGlobalCategory;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataSource = DataSource.getInstance(this);

        getUrl();

        asyncTaskGetConsejoDestacado();
    }

    private void getUrl(){

        // $$ is a path segment, replaced by the language_calls string.
        urlGlobalCategory = "http://content.example/$$/categories/1/featured.json";
        String language = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$", language);

    }

    private void asyncTaskGetConsejoDestacado(){
        AsyncGetConsultori task = new AsyncGetConsultori(this){

            @Override
            protected void onPostExecute(SlidServerResponse slidServerResponse) {
                String title = slidServerResponse.getTitle();
                String author = slidServerResponse.getAuthor();
                String image = slidServerResponse.getImage();
                String content = slidServerResponse.getContent();

                // The category URL serves as the item's own link and as the article's URL. Title,
                // author, image and content come from the response, while details and date are
                // left empty.
                Item consejoDestacado  = new Item(title, urlGlobalCategory, "");
                Article article =new Article(title, author, "", content, "", image, urlGlobalCategory);
                consejoDestacado.setArticle(article);

                saveDB(consejoDestacado);
            }
        };
        task.execute(urlGlobalCategory);
    }

    private void saveDB(Item consejoDestacado){

        ArrayList<Item> listItems = new ArrayList<Item>();
        listItems.add(consejoDestacado);

        // Wraps the single item in a one-element list because addArrayItemArticle takes a list.
        boolean isArray = dataSource.addArrayItemArticle(listItems);

        Date date = Calendar.getInstance().getTime();

        // Stored under the same category URL used for the item, with the current device time.
        Refresh refresh = new Refresh(urlGlobalCategory, date );
        boolean isRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado Arrays = " + isArray);
        Log.e(TAG, "guardado refresh = " + isRefresh);

        initMainActivity();

    }

    private void initMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Returns false when getActiveNetworkInfo yields null, meaning there is no active network;
     * otherwise returns the result of isConnectedOrConnecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

}
