/*
 * Lists advice categories downloaded as JSON from a language-specific URL and opens
 * ListConsellsActivity for the tapped one. getUrl builds urlGlobalCategory, which keys every
 * database and network call. getInfo either reads the stored items or runs AsyncGetConsultori,
 * whose result saveDB stores with a new refresh date before getInfo runs again to display it. A
 * fixed footer row sits below the categories, and the click listener ignores it.
 */
package com.obleno.inspira.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.ListConsellsActivity;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsejosTabCategoriasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsejosTabCategoriasFragment extends Fragment{

    /**
     * The latest instance made by newInstance.
     */
    private static ConsejosTabCategoriasFragment fragment;
    public static final String TAG = ConsejosTabCategoriasFragment.class.getName();
    private ListView listView;
    private LinearLayout progressView;

    private Adapter_ListConsultori adapter;
    private DataSource dataSource;
    private ArrayList<Item> listItems;

    /**
     * Category URL with the language code filled in; set by getUrl before findViews and getInfo
     * use it.
     */
    private String urlGlobalCategory;

    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;

    public ConsejosTabCategoriasFragment() {

    }

    public static ConsejosTabCategoriasFragment newInstance() {

        fragment = new ConsejosTabCategoriasFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consejos_categoria, container, false);
        getUrl();
        findViews(v);
        setListeners();
        return v;
    }

    private void getUrl() {

        // The $$ placeholder is replaced by the language_calls string, so a value xx gives
        // .../xx/categories/1/categories.json.
        urlGlobalCategory = "http://foundation.example/$$/categories/1/categories.json";
        String lang = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$", lang);

    }

    private void findViews(View v) {
        progressView = (LinearLayout) v.findViewById(R.id.progressView);
        dataSource = DataSource.getInstance(getActivity());
        listView = (ListView) v.findViewById(R.id.listView_consultori_fragmentconsultori);
        // The footer is added before setAdapter, since ListView before Android 4.4 only accepts it
        // in that order.
        listView.addFooterView(addFooterView());
        adapter = new Adapter_ListConsultori(getActivity());
        listView.setAdapter(adapter);
    }

    private View addFooterView() {
        return View.inflate(getActivity(), R.layout.row_aviso_consejos, null);
    }

    private void setListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position listItems.size(), one past the last category, so the
                // bound check keeps it from opening anything. With three categories, positions 0
                // to 2 open them and position 3 is the footer. listItems is also null until
                // getFromDB first runs.
                if (listItems != null && position < listItems.size()) {
                    initListConsellActivity(listItems.get(position));
                }
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getInfo();
        // Analytics is sent once per view creation here, not in onStart.
        startAnalytics();
    }

    private void asyncTaskGetConsejoCategorias() {
        AsyncGetConsultori getConsejoPlata = new AsyncGetConsultori(getActivity()){
            @Override
            protected void onPostExecute(SlidServerResponse res) {
                // The response title names the stored list, and its date field is left empty.
                String nameList = res.getTitle();
                Llista llista = new Llista(nameList, urlGlobalCategory, "");
                ArrayList<Item> listItemsDB = res.getArrayItems();
                saveDB(llista,listItemsDB);
                // Skipped once the fragment is detached, as getInfo needs the activity for
                // isOnline and the toast.
                if (getActivity() != null) getInfo();
            }
        };
        getConsejoPlata.execute(urlGlobalCategory);
    }

    private void saveDB(Llista llista, ArrayList<Item> listItems) {
        // Writes the list, its items under the category URL, and a refresh record stamped now that
        // getInfo checks on later loads.
        boolean insertedList = dataSource.addList(llista);
        boolean insertedItems = dataSource.addArrayItem(listItems, urlGlobalCategory);

        Refresh refresh = new Refresh(urlGlobalCategory, Calendar.getInstance().getTime());
        boolean insertedRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado LLISTA = " + insertedList);
        Log.e(TAG, "guardado Arrays = " + insertedItems);
        Log.e(TAG, "guardado refresh = " + insertedRefresh);

    }

    private void getInfo() {

        if (isOnline()){
            //comprobar refresh

            boolean needsRefresh = dataSource.isRefresh(urlGlobalCategory);

            // A stored refresh record is needed before its date is checked; with none, the
            // categories are always downloaded.
            if (needsRefresh) {
                Date dateDB = dataSource.getRefresh(urlGlobalCategory);
                needsRefresh = Constants.needsRefresh(dateDB);
                if (!needsRefresh){
                    getFromDB();
                } else {
                    asyncTaskGetConsejoCategorias();
                }
            } else {
                asyncTaskGetConsejoCategorias();
            }

        } else {
            //obtenemos la list de la base de datos

            if (dataSource.isList(urlGlobalCategory)){
                getFromDB();
            } else {
                // Offline with nothing stored, only the message is shown and the progress view
                // stays visible.
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getFromDB() {
        listItems = dataSource.getArrayItemsOfList(urlGlobalCategory);
        // Replaces the adapter's rows; the footer added in findViews stays below them.
        adapter.resetWithNewItems(listItems);
        progressView.setVisibility(View.GONE);
    }

    private void initListConsellActivity(Item item) {

        Intent i = new Intent(getActivity(), ListConsellsActivity.class);
        i.putExtra("item", item);
        i.putExtra("section", Constants.Sections.CONSELLS);
        startActivity(i);
    }

    public boolean isOnline(){
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    private void startAnalytics(){
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();
        t.setScreenName("Consells Categories");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
