/*
 * Shows one featured advice article in a WebView, downloaded as JSON from a language-specific URL.
 * getInfo decides between the stored article and a fresh download by AsyncGetConsultori. A
 * download is wrapped into an Item and Article keyed by urlGlobalCategory and saved with a new
 * refresh date. getInfo then runs again, so getFromDB reads the article back and setinfo renders
 * it. The refresh menu action downloads again regardless of the stored date.
 */
package com.obleno.inspira.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsejosTabDestacadoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsejosTabDestacadoFragment extends Fragment {

    /**
     * The latest instance made by newInstance.
     */
    private static ConsejosTabDestacadoFragment fragment;
    public static final String TAG = ConsejosTabDestacadoFragment.class.getName();
    private LinearLayout progressView;
    private WebView webView;
    private DataSource dataSource;
    /**
     * Article last read from the database by getFromDB; setinfo renders it and needs it set.
     */
    private Article article;

    /**
     * Featured-article URL with the language filled in; it keys the stored item, article and
     * refresh record.
     */
    private String urlGlobalCategory;


    public ConsejosTabDestacadoFragment() {

    }

    public static ConsejosTabDestacadoFragment newInstance() {

        fragment = new ConsejosTabDestacadoFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_destacado_consejo, container, false);
        // Needed for onCreateOptionsMenu to be called and add the refresh action.
        setHasOptionsMenu(true);
        getUrl();
        findViews(v);
        return v;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()){
            case R.id.action_refresh_menu:
                refreshFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void refreshFragment() {
        // Shows progress and downloads without checking the stored refresh date.
        progressView.setVisibility(View.VISIBLE);
        asyncTaskGetConsejoDestacado();
    }

    private void getUrl() {

        // The $$ placeholder is replaced by the language_calls string.
        urlGlobalCategory = "http://foundation.example/$$/categories/1/featured.json";
        String lang = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$", lang);

    }

    private void findViews(View v) {
        progressView = (LinearLayout) v.findViewById(R.id.progressViewContainer);
        dataSource = DataSource.getInstance(getActivity());
        webView = (WebView) v.findViewById(R.id.webview_article_activity);
    }

    private void setinfo() {

        // A null title, author or image falls back to "", because string concatenation would
        // otherwise insert the text null.
        String title = "";
        String author = "";
        String image = "";

        if (article.getTitle() != null) {
            title = article.getTitle();
        }
        if (article.getCreator() != null) {
            author = article.getCreator();
        }
        if (article.getImageUrl() != null) {
            image = article.getImageUrl();
        }

        // Header markup: the title as h2, the author, and the image inside a wp-caption box so the
        // style block sizes it to full width.
        String harcoded = "<h2 class='article_title'>" + title + "</h2>" +
                "<p class='article_author'>" + author + "</p>" +

                "<div class=\"wp-caption\">" +
                "<img src=\"" + image + "\"></img>" +
                "" +
                "</div>";

        // The style block is placed before the header markup and the article's own HTML content,
        // which is appended as is.
        String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; }" +
                " .wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; }" +
                " .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; }" +
                " .article_author { font-size: 12px; }" +
                " a { color: #269fb1; text-decoration: none; word-wrap: break-word; } " +
                ".postTabs_titles { display: none; }" +
                " .wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}" +
                "</style>" +
                harcoded +
                article.getContent();
        // A null base URL makes the WebView use about:blank, so relative links in the content have
        // no base to resolve against.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        // Progress is hidden only after the page data has been handed to the WebView.
        progressView.setVisibility(View.GONE);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getInfo();
    }

    private void asyncTaskGetConsejoDestacado() {
        AsyncGetConsultori getConsejoDestacado = new AsyncGetConsultori(getActivity()){
            @Override
            protected void onPostExecute(SlidServerResponse result) {
                // The response fields map into an Article with empty description and date; the
                // Item and Article both use urlGlobalCategory, the URL getFromDB later passes to
                // getArticle.
                String title = result.getTitle();
                String author = result.getAuthor();
                String image = result.getImage();
                String content = result.getContent();

                Item item = new Item(title, urlGlobalCategory, "");
                Article article = new Article(title, author, "", content,
                        "", image, urlGlobalCategory);
                item.setArticle(article);
                saveDB(item);
                // Runs getInfo again to display the saved article.
                getInfo();
            }
        };
        getConsejoDestacado.execute(urlGlobalCategory);
    }

    private void saveDB(Item item) {

        // The single item is wrapped in a list because addArrayItemArticle takes a list.
        ArrayList<Item> listItems = new ArrayList<>();
        listItems.add(item);

        boolean insertedItems = dataSource.addArrayItemArticle(listItems);

        // Stamped with the current time; getInfo compares it on later loads.
        Refresh refresh = new Refresh(urlGlobalCategory, Calendar.getInstance().getTime());
        boolean insertedRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado Arrays = " + insertedItems);
        Log.e(TAG, "guardado refresh = " + insertedRefresh + refresh.toString());
    }

    private void getInfo() {
        // The activity must be a MainActivity for isOnline; with no activity, the offline branch
        // is taken.
        if (((MainActivity) getActivity()) != null && ((MainActivity) getActivity()).isOnline()){
            //comprobar refresh
            boolean needsRefresh = dataSource.isRefresh(urlGlobalCategory);

           // Only a URL with a stored refresh record has its date checked; without one, the
           // article is always downloaded.
           if (needsRefresh) {
                Date dateDB = dataSource.getRefresh(urlGlobalCategory);
                needsRefresh = Constants.needsRefresh(dateDB);
                if (!needsRefresh){
                    getFromDB();
                } else {
                    asyncTaskGetConsejoDestacado();
                }
            } else {
               asyncTaskGetConsejoDestacado();
           }

        } else {
            //obtenemos el item de la base de datos

            if (dataSource.isItem(urlGlobalCategory)){
                getFromDB();
            } else {
                // Offline with no stored item, only the message is shown and the progress view
                // stays visible.
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getFromDB() {
        // Reads the article stored under the URL; setinfo dereferences the result directly.
        article = dataSource.getArticle(urlGlobalCategory);
        setinfo();

    }

    private void startAnalytics(){
        // The application object must be a BaseActivity holding the tracker; a screen view is sent
        // on every start.
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();
        t.setScreenName("Consells Destacat");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        startAnalytics();
    }

}
