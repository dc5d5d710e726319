package com.obleno.inspira.fragments;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.ArticleActivity;
import com.obleno.inspira.adapters.ViewPagerAdapter;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetArticles;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.DialogArticle;
import com.obleno.inspira.utils.SlidingTabLayout;

import java.util.ArrayList;

/**
 * Shows the articles in tabs; the list is downloaded only when none is stored for the url, and
 * after that it is always read from the DB, online or not.
 */
public class ArticlesFragment extends Fragment {
    public static final String TAG = ArticlesFragment.class.getName();
    private static ArticlesFragment fragment;

    // DADES REFERITES A LA UI
    ViewPager pager;
    ViewPagerAdapter adapter;
    SlidingTabLayout tabs;
    CharSequence titlesTab[];
    int numTabs;
    private LinearLayout progressView;
    private String titleNotify;

    // DADES REFERIDES A LA CRIDA, ARTICLES
    private String urlGlobalCategory;
    private ArrayList<Item> listItems;

    // DADES REFERIDES A LA BASE DE DADES
    private DataSource dataSource;

    // CONSTRUCTOR
    public ArticlesFragment() {
    }

    /**
     * Only the first call creates the instance; this path uses the no-argument constructor, so the
     * shared instance has no notification title.
     */
    public static ArticlesFragment newInstance() {
        if (fragment == null) {
            fragment = new ArticlesFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_articles, container, false);
        Log.i(TAG, "Por donde pasamos: On CreateView ArticlesFragment");
        getUrl();
        findViews(v);
        // The progress view is hidden right away and nothing in this class shows it again.
        progressView.setVisibility(View.GONE);
        return v;
    }

    public ArticlesFragment(String titleNotify) {
        this.titleNotify = titleNotify;
    }

    /**
     * Quan s'ha creat la vista, recuperem els articles de la llista que volem mostrar
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getInfo runs before the notification lookup, which finds the article by title in the DB.
        // A title of "error", in any case, skips the lookup and no dialog is shown.
        getInfo();
        if (titleNotify != null) {
            if (!titleNotify.equalsIgnoreCase("error")) {
                Item itemNotify = dataSource.getActivityFromTitle(titleNotify);
                if (itemNotify != null) {
                    initArticleActivity(itemNotify);
                } else {
                    createDialogNotFound();
                }
            }
        }
    }

    /**
     * Si hem rebut una notificacio i no hem trobat l'article que es connecta a la notificacio rebuda,
     * mostrem un dialeg d'avis
     */
    private void createDialogNotFound() {
        DialogFragment dialog = new DialogArticle();
        dialog.show(getActivity().getFragmentManager(), TAG);
    }

    /**
     * S'inicialitzen els elements de la UI i la DB
     */
    private void findViews(View v) {
        dataSource = DataSource.getInstance(getActivity());
        progressView = (LinearLayout) v.findViewById(R.id.progressViewContainer);
        pager = (ViewPager) v.findViewById(R.id.pager);
        tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
    }

    /**
     * Obtenir la url per a consultar els articles
     */
    private void getUrl() {
        urlGlobalCategory = "http://foundation.example/data/$$/noticies.json?lang=ca";
        String language = getResources().getString(R.string.language_calls);
        // $$ is replaced by the language_calls string; for example a value of xx gives
        // .../data/xx/noticies.json?lang=ca, with the lang parameter fixed at ca either way.
        urlGlobalCategory = urlGlobalCategory.replace("$$", language);
    }

    /**
     * S'inicialitzen els tabs mittsncant el ViewPageradapter i el SlidingTabsLayout
     * S'assigna a aquests el color especific per a aquesta secci
     * i s'assigna a la viewpager el Adapter amb els tabs que contindra
     */
    private void setTabs() {
        titlesTab = getResources().getStringArray(R.array.articles_tabs);
        // One tab per entry of articles_tabs; the same listItems is handed to the adapter for all
        // of them.
        numTabs = titlesTab.length;
        adapter = new ViewPagerAdapter(getChildFragmentManager(), titlesTab, numTabs, listItems);
        pager.setAdapter(adapter);

        // Disposar els tabs de forma equitativa en el ViewPager.
        tabs.setDistributeEvenly(true);
        // Inicialitzar el colorizador del tab
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.inspira_articulo);
            }
        });
        tabs.setViewPager(pager);
    }

    /**
     * Obtenir la informacio, es mira si es troba la llista d'articles guardada a la DB
     * o si s'ha de descarregar
     */
    private void getInfo() {
        // Unlike ArticlesCategoriesFragment there is no refresh date here: once a list for this
        // url is stored, it is read from the DB even when online.
        if (isOnline()) {
            if (dataSource.isList(urlGlobalCategory))
                getFromDB();
            else {
                Log.i(TAG, "NOOOO que esta la LLISTA ");
                asyncTaskGetArticles();
            }
        } else {
            if (dataSource.isList(urlGlobalCategory))
                getFromDB();
            else
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Si la llista d'articles ja esta a la DB, la obtenim i la pasem a la clase que posa els tabs
     */
    private void getFromDB() {
        Log.i(TAG, "SIIIII que esta la LLISTA ");
        dataSource.getLlista(urlGlobalCategory);
        listItems = dataSource.getArrayItemsOfList(urlGlobalCategory);
        setTabs();
        progressView.setVisibility(View.GONE);
    }

    /**
     * S'executa l'AsyncTask
     */
    private void asyncTaskGetArticles() {
        AsyncGetArticles asyncGetArticles = new AsyncGetArticles(getActivity()) {
            @Override
            protected void onPostExecute(SlidServerResponse result) {
                // After saving, getInfo runs again and, finding the stored list, builds the tabs
                // from the DB.
                String title = result.getTitle();
                Llista llista = new Llista(title, urlGlobalCategory, "");
                ArrayList<Item> listItems = result.getArrayItems();
                saveDB(llista, listItems);
                if (getActivity() != null) getInfo();
            }
        };
        asyncGetArticles.execute(urlGlobalCategory);
    }

    /**
     * Guardem la llista i els articles a la DB
     */
    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        // Results are only logged; no refresh record is written, so getInfo never downloads this
        // list again once it is stored.
        boolean llistaSaved = dataSource.addList(llista);
        boolean arraysSaved = dataSource.addArrayItem(listItems, urlGlobalCategory);
        Log.e(TAG, "guardado LLISTA = " + llistaSaved);
        Log.e(TAG, "guardado Arrays = " + arraysSaved);
    }

    /**
     * Mires si esta lo dispositivo esta connectado a la red
     *
     * @return true si esta connectat a la xarxa o false en cas contrari
     */
    public boolean isOnline() {
        // There is no try/catch here: if getActivity() returns null after detach this throws
        // instead of returning false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Llama a la activity que conte la informacio completa del article
     */
    protected void initArticleActivity(Item item) {
        Intent mIntent = new Intent(getActivity(), ArticleActivity.class);
        mIntent.putExtra("item", item);
        mIntent.putExtra("section", Constants.Sections.ARTICLES);
        startActivity(mIntent);
    }
}
