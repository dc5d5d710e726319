/*
 * Shows a stored HTML article in a WebView, fetching and caching it on first use. onCreate reads
 * the url, title and section extras, puts the language into the URL, colors the toolbar by section
 * and calls getInfo. getInfo renders the database copy when one exists under the substituted URL.
 * Otherwise a download task saves the content as a Llista and calls getInfo again. Every start
 * also sends an analytics screen view whose name depends on the original URL.
 */
package com.obleno.inspira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

public class WebViewActivity extends ActionBarActivity {
    public static final String TAG = WebViewActivity.class.getName();
    /**
     * URL as received, still holding $$; the image choice and the analytics screen name compare
     * against this form.
     */
    private String urlOriginal;
    /**
     * URL after language substitution; used for the download and as the database key.
     */
    private String url;
    private WebView webView;
    private Llista llistaContingut;
    private String title;
    private Toolbar toolbar;
    private int section;
    private LinearLayout progressView;
    private DataSource dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Must precede getUrl, which calls replace on urlOriginal, so the intent needs a "url"
        // extra.
        setExtras();

        getUrl();

        dataSource = DataSource.getInstance(this);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(title);

        setToolbarColor();
        setSupportActionBar(toolbar);

        // Views are looked up before getInfo, since a cached article is rendered at once through
        // webView and progressView.
        findViews();

        getInfo();

    }

    private void getUrl(){

        String language = getResources().getString(R.string.language_calls);

        url = urlOriginal.replace("$$", language);

    }

    private void setExtras() {
        if (getIntent().getExtras() != null) {
            urlOriginal =  getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            // getInt returns 0 when the "section" extra is missing.
            section = getIntent().getExtras().getInt("section");
        }
    }

    private void setToolbarColor() {
        // A section that matches no case keeps the toolbar's own background.
        switch (section) {
            case Constants.Sections.CONSULTORI: //Consultorio
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consultorio));
                break;
            case Constants.Sections.ARTICLES: //Artículos
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_articulo));
                break;
            case Constants.Sections.CONSELLS: //Tips
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consejos));
                break;
            case Constants.Sections.ACTIVITATS: //Actividades
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_activitades));
                break;
            case Constants.Sections.APP: //Equipo Programa
                toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_app));
                break;
        }
    }

    private void findViews() {
        webView = (WebView) findViewById(R.id.webview_activity);
        progressView = (LinearLayout) findViewById(R.id.progress_view);

    }

    private void setinfo() {

        String url_image = getImageUrl();

        Log.e(TAG, url_image);

        String harcoded_image = "<div class=\"wp-caption\"><img src=\"" +  url_image + "\"/></div>";
        // The page is an inline style block, then the image block, then the stored text from the
        // Llista.
        String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; } .wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; } .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } .article_author { font-size: 12px; } a { color: #269fb1; text-decoration: none; word-wrap: break-word; } .postTabs_titles { display: none; } .wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}</style>" + harcoded_image + llistaContingut.getText();
        // A null base URL loads the HTML from the string. The progress view is hidden right after
        // this call, not when the page finishes loading.
        webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        progressView.setVisibility(View.GONE);
    }

    private String getImageUrl(){

        String url_image;

        // Compares urlOriginal, which still holds "$$", with the Respira url that
        // ActividadesFragment passes. Every other URL gets the Airea image.
        if( urlOriginal.equalsIgnoreCase("http://activities.example/$$/articles/2.json") ){
            url_image = getResources().getString(R.string.url_image_respira);
        }else{
            url_image = getResources().getString(R.string.url_image_airea);
        }


        return  url_image;
    }

    private void asyncTaskGetArticuloWeb() {
        AsyncGetConsultori task = new AsyncGetConsultori(this) {
            @Override
            protected void onPostExecute(SlidServerResponse slidServerResponse) {

                String content = slidServerResponse.getContent();

                // Stored with the substituted url, so the getInfo call that follows finds it by
                // the same key.
                Llista llista = new Llista(title, url, content);

                saveDB(llista);

                // Rendering goes back through getInfo, so the page is read from the database
                // rather than straight from the response.
                getInfo();
            }
        };
        task.execute(url);
    }

    private void saveDB(Llista llista){
        boolean isList = dataSource.addList(llista);
        Log.e(TAG, "guardado LLISTA = " + isList);

    }

    private void getInfo(){
        // On a first visit no list is found, so the content is downloaded, saved, and this method
        // runs again; later visits render the cached copy without a request.
        if(dataSource.isList(url)) {
            llistaContingut = dataSource.getLlista(url);
            setinfo();
        }else{
            asyncTaskGetArticuloWeb();
        }

    }

    /**
     * Casts the application object to BaseActivity to get the tracker, so the application must be
     * a BaseActivity. The screen name is one of two fixed labels, chosen by the same URL test as
     * getImageUrl.
     */
    private void startAnalytics(){
        // Get tracker.
        Tracker t = ((BaseActivity)getApplication()).getTracker();
        // Set screen name.
        if(urlOriginal.equalsIgnoreCase("http://activities.example/$$/articles/2.json")){
            t.setScreenName("Activitats Programa Respira");

        }else{
            t.setScreenName("Activitats Programa Airea");

        }

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every start, including returns from the background, so a screen view is
        // sent each time.
        startAnalytics();
    }
}
