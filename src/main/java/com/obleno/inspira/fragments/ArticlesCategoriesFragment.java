package com.obleno.inspira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.ListConsultoriActivity;
import com.obleno.inspira.ListMonograficosActivity;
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
 * Shows the category list for the item passed to newInstance, cached in the DB per url and
 * refreshed according to Constants.needsRefresh; tapping a row opens the matching list screen.
 */
public class ArticlesCategoriesFragment extends Fragment {
    private static ArticlesCategoriesFragment fragment;
    public static final String TAG = ArticlesCategoriesFragment.class.getName();
    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;

    // DADES REFERITES A LA UI
    private LinearLayout progressView;
    private ListView listView;
    private Adapter_ListConsultori adapter;

    // DADES REFERIDES A LA INICIALITZACI DE LA CRIDA
    private int type = TYPE_SIMPLE_ROW;

    // DADES REFER√çDES A LA CRIDA
    private Item item;
    private ArrayList<Item> listItems;

    // DADES REFERIDES A LA BASE DE DADES
    private DataSource dataSource;

    // DADES REFERIDES A GOOGLE ANALYTICS
    Activity mActivity;

    // CONSTRUCTOR
    public ArticlesCategoriesFragment() {
    }

    /**
     * Every call creates a new fragment with the given item as its argument.
     */
    public static ArticlesCategoriesFragment newInstance(Item item) {
        fragment = new ArticlesCategoriesFragment();
        // S'afegeix l'item correspon a la categoria nom
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consultori, container, false);
        // setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu and
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // item and dataSource must be set here, because onViewCreated runs after onCreateView and
        // getInfo reads both of them.
        setExtras();
        findViews(v);
        setListeners();
        return v;
    }

    /**
     * Creem el menu del fragment
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Elements que s'executen quan es pulsen les opcions del menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for the refresh entry consumes the event; any other id goes to the
        // superclass.
        boolean resultat = true;
        switch (item.getItemId()) {
            case R.id.action_refresh_menu:
                refreshFragment();
                break;

            default:
                resultat = super.onOptionsItemSelected(item);
                break;
        }
        return resultat;
    }

    /**
     * Recarreguem el Fragment i sa informacio, es a dir, ens descarrega les dades novament de la url
     */
    private void refreshFragment() {
        // getFromDB is the only place that hides the progress view again.
        progressView.setVisibility(View.VISIBLE);
        asyncTaskGetConsultori();
    }

    /**
     * Agafem el Item corresponent a la categoria amb nom seran les distints monografics o consultoris
     */
    private void setExtras() {
        if (getArguments() != null) {
            item = (Item) getArguments().getSerializable("item");
            // newInstance stores no "type" key, so Bundle.getInt returns its default 0, which
            // equals TYPE_SIMPLE_ROW.
            type = getArguments().getInt("type");
            Log.e(TAG, "ITEM: ARTICLES RECIENTES: " + item.toString());
        }
    }

    /**
     * S'inicialitzan els elements de la UI i s'inicialitza el Adapter de la llista
     */
    private void findViews(View v) {
        listView = (ListView) v.findViewById(R.id.listView_consultori_fragmentconsultori);
        progressView = (LinearLayout) v.findViewById(R.id.progress_view);
        adapter = new Adapter_ListConsultori(getActivity());
        listView.setAdapter(adapter);
        dataSource = DataSource.getInstance(getActivity());
    }

    /**
     * S'assignen els Listener als items de la llista; la quarta posicio obre els monografics,
     * la resta obren la llista corresponent a la url de l'item premut
     */
    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Row index 3, the fourth row, opens the monographs screen; every other row opens
                // ListConsultoriActivity with type 1.
                if (position == 3)
                    initListMonograficosActivity(listItems.get(position));
                else
                    initListConsultoriActivity(listItems.get(position), 1);
            }
        });
    }

    /**
     * INTENT AMB LA INFORMACIO NECESARIA PER A INICIAR LA ACTIVITY
     *
     * @param item es passa un Item de la llista mostrada, que te la informacio de la url que conte aquest item
     */
    private void initListConsultoriActivity(Item item, int type) {
        Intent mIntent = new Intent(getActivity(), ListConsultoriActivity.class);
        mIntent.putExtra("item", item);
        mIntent.putExtra("type", type);
        // section 1 and articles true are fixed for every row opened from this fragment.
        mIntent.putExtra("section", Constants.Sections.ARTICLES);
        mIntent.putExtra("articles", true);
        startActivity(mIntent);
    }

    /**
     * INTENT AMB LA INFORMACIO NECESARIA PER A INICIAR LA ACTIVITY
     *
     * @param item es passa un Item de la llista mostrada, que te la informacio de la url que conte aquest item
     */
    private void initListMonograficosActivity(Item item) {
        Intent mIntent = new Intent(getActivity(), ListMonograficosActivity.class);
        mIntent.putExtra("item", item);
        startActivity(mIntent);
    }

    /**
     * Quan s'ha creat la vista, recuperem els elements de la llista que volem mostrar
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getInfo();
    }

    /**
     * Obtenir la informacio que conte el item,
     * si s'esta connectat a Internet, mirem si les dades son nescessari actualitzar-les
     * o si les podem trobar a la DB,
     * En el cas de que s'hagin de actualitzar-se consultem a internet, en cas de que no s'hagin de actualitzar-les
     * especifiquem que llegeixi les dades de la DB
     */
    private void getInfo() {
        // Online, a stored refresh date is checked with Constants.needsRefresh to choose between
        // downloading and reading the DB; with no refresh record the list is always downloaded.
        // Offline, the DB is used only if a list for this url is stored, otherwise a toast is the
        // only result.
        if (isOnline()) {
            if (dataSource.isRefresh(item.getUrl())) {
                Date dateDB = dataSource.getRefresh(item.getUrl());
                if (Constants.needsRefresh(dateDB))
                    asyncTaskGetConsultori();
                else
                    getFromDB();
            } else
                asyncTaskGetConsultori();
        } else {
            if (dataSource.isList(item.getUrl()))
                getFromDB();
            else
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Obtenir les dades guardades a la DB que coincideixen amb la url que identifica el item
     */
    private void getFromDB() {
        dataSource.getLlista(item.getUrl());
        listItems = dataSource.getArrayItemsOfList(item.getUrl());
        adapter.resetWithNewItems(listItems);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Crida a AsynkTask per obtenir la informacio de la url especificada mittiant l'item corresponent
     */
    private void asyncTaskGetConsultori() {
        AsyncGetConsultori asyncGetConsultori = new AsyncGetConsultori(getActivity()) {
            @Override
            protected void onPostExecute(SlidServerResponse result) {
                // The response is saved and getInfo runs again, so the list shown is read back
                // from the DB; the refresh date written by saveDB is what that second pass checks.
                String title = result.getTitle();
                Llista llista = new Llista(title, item.getUrl(), "");
                ArrayList<Item> listItems = result.getArrayItems();
                saveDB(llista, listItems);
                if (getActivity() != null) getInfo();
            }
        };
        asyncGetConsultori.execute(item.getUrl());
    }

    /**
     * Guardar en la DB les dades
     */
    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        boolean llistaSaved = dataSource.insertList(llista);
        boolean arraysSaved = dataSource.addArrayItem(listItems, item.getUrl());
        // The refresh stamp takes the current device time and is written after the list and its
        // items; the save results are only logged and nothing is undone if one insert fails.
        Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
        boolean refreshSaved = dataSource.insertRefresh(refresh);
        Log.e(TAG, "guardado LLISTA = " + llistaSaved);
        Log.e(TAG, "guardado Arrays = " + arraysSaved);
        Log.e(TAG, "guardado refresh = " + refreshSaved);
    }

    /**
     * Comprovacio si el dispositiu esta connectat a internet
     */
    public boolean isOnline() {
        // Any exception, such as getActivity() returning null once the fragment is detached, is
        // reported as offline.
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting())
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * PUNTO DE PARTIDA PARA INICIAR GOOGLE ANALYTICS
     */
    private void startAnalytics() {
        // Acceder al tracker compartido
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();

        // Nombre de la actividad
        t.setScreenName("Articles Categories");

        // Envio de datos de una vista
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    // EVENTOS PARA INICIAR GOOGLE ANALYTICS*****************************
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so each time the fragment starts again another screen-view hit is
        // sent; the cast in startAnalytics requires the Application object to be a BaseActivity,
        // or it throws ClassCastException.
        startAnalytics();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }
    // FIN EVENTOS PARA INICIAR GOOGLE ANALYTICS*************************
}
