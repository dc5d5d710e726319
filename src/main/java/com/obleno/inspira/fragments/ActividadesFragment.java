/*
 * Shows the activities menu: a list whose header row presents a featured activity, followed by
 * menu rows from a string array that open other screens. On view creation, getInfo uses
 * connectivity and a stored refresh date for the featured URL to decide whether to fetch the
 * featured item from the server or read it from the local database. A fetch saves the item and a
 * refresh entry, then runs getInfo again so the item is picked up from the database. setInfo
 * rebuilds the header and adapter and hides the progress view. A title given to the constructor
 * makes the fragment open the matching activity's article after this setup.
 */
package com.obleno.inspira.fragments;

import android.app.DialogFragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.ArticleActivityActividad;
import com.obleno.inspira.CalendarActivity;
import com.obleno.inspira.ListActividadesActivity;
import com.obleno.inspira.WebViewActivity;
import com.obleno.inspira.adapters.Adapter_ListActivitats;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.DialogArticle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ActividadesFragment extends Fragment {

    public static final String TAG = ActividadesFragment.class.getName();
    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;

    //ListViews
    private ListView listView;
    //To add header on listView course
    private View viewChild;
    //Adapter
    private Adapter_ListActivitats adapter;
    //DB
    private DataSource dataSource;
    //LinearLayout ProgressView
    private LinearLayout progressView;
    //url Actividad Destacada
    private String urlGlobalCategory;
    //Item Actividad Destcada
    private Item itemDestacado;
    //Notification
    private String titleNotify;

    /**
     * Saves the fragment on the moment
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }
    /**
     * Used to open one activity from a notification. The title lives only in this instance, so a
     * copy re-created by the framework through the no-argument constructor has it null and skips
     * the lookup in onViewCreated.
     */
    public ActividadesFragment(String titleNotify){
        this.titleNotify = titleNotify;
    }
    /**
     * Needed by the framework to re-create the fragment; it leaves titleNotify null.
     */
    public ActividadesFragment(){}

    private static ActividadesFragment fragment;
    /**
     * Returns one shared instance, created on the first call and reused afterwards. Instances
     * built with a notification title are not created through here and are not cached.
     */
    public static ActividadesFragment newInstance() {
        if (fragment == null) {
            fragment = new ActividadesFragment();
        }
        return fragment;
    }

    //region OnCreate
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Get the XML layout for this fragment
        View v = inflater.inflate(R.layout.fragment_consultori, container, false);
        //Menu
         setHasOptionsMenu(true);
        //1-Get url Cursos Actividad Destacada
        getUrl();
        //2-Find the views
        findViews(v);
        //3 SetListeners
        setListeners();

        //Return  the current view for display in the UI.
        return v;
    }
    //endregion

    //region Menú
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh action that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh action is consumed here; any other item falls through to the
        // superclass.
        switch(item.getItemId()) {

            // action with ID action_refresh was selected
            case R.id.action_refresh_menu:
                refreshFragment();
                return true;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void refreshFragment() {
        // Shows the progress view until setInfo hides it again once the featured item is
        // displayed.
        progressView.setVisibility(View.VISIBLE);
        asyncTaskGetActividadDestacada();
    }
    //endregion

    private void findViews(View v) {
        listView = (ListView) v.findViewById(R.id.listView_consultori_fragmentconsultori);
        progressView = (LinearLayout)v.findViewById(R.id.progress_view);
        // One adapter is created per view, and setInfo refills it rather than replacing it.
        adapter = new Adapter_ListActivitats(getActivity());
        // dataSource must be set here, because onViewCreated calls getInfo after onCreateView
        // returns and getInfo uses it.
        dataSource = DataSource.getInstance(getActivity());
    }

    private void getUrl() {
        // The placeholder is replaced with the language code from resources. The featured URL also
        // names the stored list and refresh entry, so it differs per language.
        urlGlobalCategory = "http://activities.example/ca/categories/2/featured.json?lang=$$";
        String language = getResources().getString(R.string.language_calls);
        urlGlobalCategory = urlGlobalCategory.replace("$$",language);
    }

    //Listeners for items and google analytics
    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions include the header view added in setInfo, so 0 is the featured
                // activity and 1 to 7 follow the menu rows in order. Any other position is
                // ignored.
                switch (position){

                    case 0:
                        initArticleActividadActivity();
                        break;
                    case 1:
                        // These URLs keep their placeholder and are passed unchanged to the
                        // started activity; only the featured URL is resolved in getUrl.
                        initListActividadesActivity("http://activities.example/ca/categories/2/next_activities.json?lang=$$",
                                getResources().getString(R.string.menu_proximas_actividades));
                        break;
                    case 2:
                        initCalendarActivity();
                        break;
                    case 3:
                        initWebViewActivity("http://activities.example/$$/articles/2.json",
                                getResources().getString(R.string.menu_programa_respiro));
                        break;
                    case 4:
                        initWebViewActivity("http://activities.example/$$/articles/3.json",
                                getResources().getString(R.string.menu_programa_airea));
                        break;
                    case 5:
                        initListActividadesActivity("http://activities.example/ca/categories/2/activities_for_audience/i.json?lang=$$",
                                getResources().getString(R.string.menu_publico_infantil));
                        break;
                    case 6:
                        initListActividadesActivity("http://activities.example/ca/categories/2/activities_for_audience/f.json?lang=$$",
                                getResources().getString(R.string.menu_publico_familiar));
                        break;
                    case 7:
                        initListActividadesActivity("http://activities.example/ca/categories/2/activities_for_audience/p.json?lang=$$",
                                getResources().getString(R.string.menu_publico_profesional));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //ActividadesFragment Destacada
    private void initArticleActividadActivity(){
        Intent intent = new Intent(getActivity(), ArticleActivityActividad.class);
        // Sends whatever itemDestacado holds. It is set only by a completed fetch or a non-empty
        // database read.
        intent.putExtra("item", itemDestacado);
        intent.putExtra("section", Constants.Sections.ACTIVITATS);//Section for Analytics;
        startActivity(intent);
    }
    //Notificactions
    private void initArticleActividadActivity(Item item){
        // Overload for the notification path, which opens an item looked up by title rather than
        // the featured one.
        Intent intent = new Intent(getActivity(), ArticleActivityActividad.class);
        intent.putExtra("item", item);
        intent.putExtra("section", Constants.Sections.ACTIVITATS);//Section for Analytics;
        startActivity(intent);
    }

    //WebViewActivity
    private void initWebViewActivity(String url, String category){
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",category);
        intent.putExtra("section", Constants.Sections.ACTIVITATS); //Section for Analytics;
        startActivity(intent);
    }

    //ListActividadesActivity
    private void initListActividadesActivity(String url, String category){
        // Unlike the web view path, no analytics section extra is added here.
        Intent intent = new Intent(getActivity(), ListActividadesActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",category);
        startActivity(intent);
    }

    //CalendarActivity
    private void initCalendarActivity(){
        Intent intent = new Intent(getActivity(), CalendarActivity.class);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Get from notifications
        getInfo();
        // A null title, or the text error in any letter case, means there is no notification
        // target. Otherwise the title is looked up in the local database: a match opens its
        // article, and no match shows the not-found dialog.
        if (titleNotify!=null && !titleNotify.equalsIgnoreCase("error")){
            Item itemNotify = dataSource.getActivityFromTitle(this.titleNotify);
            if (itemNotify != null){
                initArticleActividadActivity(itemNotify);
            }else{
                createDialogNotFound();
            }
        }
    }

    /**
     * Dialog error notification
     */
    private void createDialogNotFound() {
        // This is the framework DialogFragment, so it is shown through the activity's framework
        // fragment manager, not the support one.
        DialogFragment dialog = new DialogArticle();
        dialog.show(getActivity().getFragmentManager(),TAG);
    }

    /**
     * Decision order when online: if a refresh entry exists for the featured URL, its date goes
     * through Constants.needsRefresh to choose between a server fetch and the database; with no
     * entry, a fetch is forced. When offline, stored data is shown if the list exists, otherwise
     * only a no-connection toast appears.
     */
    private void getInfo() {
        //1-Create LLISTA
        Llista llista = new Llista("Actividad Destacada",urlGlobalCategory);
        // Check if is connected
        if (isOnline()){
            if (dataSource.isRefresh(urlGlobalCategory)) {
                Date dateDB = dataSource.getRefresh(urlGlobalCategory);
                //2-Get nextDate to refresh
                if(Constants.needsRefresh(dateDB)){
                    //3-Call to the server
                    asyncTaskGetActividadDestacada();
                }else{
                    //Get Info from DB without Reload
                    getFromDBWithoutConnection(llista);
                }
            } else {
                //3- Call to the server
                asyncTaskGetActividadDestacada();
            }
        }else{
            if (dataSource.isList(urlGlobalCategory)){
                //1-Does exist the list on the db?
                getFromDBWithoutConnection(llista);
            }else{
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getFromDB(Llista llista) {
        Log.i(TAG,"SIIIII que esta la LLISTA ");
        //1a- Obtain the array of items from the DatBase
        ArrayList<Item> listItems = dataSource.getArrayItemsOfList(urlGlobalCategory);
        //1b-Get the first Item on the list
        Item item = listItems.get(0);

        //2a- Compare items
        if (!item.getUrl().equalsIgnoreCase(itemDestacado.getUrl())){
            //2b- Insert on DataBase the formated array
            saveDB(llista,itemDestacado);
        }
        //3- Call setInfo ListView
        setInfo();
    }

    /**
     * Reads the stored items for the featured URL and takes the first as the featured item. An
     * empty result leaves itemDestacado and the list untouched and does not call setInfo.
     */
    private void getFromDBWithoutConnection(Llista llista) {
        Log.i(TAG,"SIIIII que esta la LLISTA ");
        //1a- Obtain the array of items from the DatBase
        ArrayList<Item> listItems = dataSource.getArrayItemsArticles(urlGlobalCategory);
        //1b-Get the first Item on the list and
        if (listItems.size()!=0){
            itemDestacado = listItems.get(0);
            //3- Call setInfo ListView
            setInfo();
        }
    }

    /**
     * Can run more than once, because each fetch ends here through getInfo; addHeaderView drops
     * the previous header so headers do not pile up. The header is added before setAdapter, an
     * order older ListView versions require.
     */
    private void setInfo() {
        //1a- Add Header to the listView
        listView.addHeaderView(addHeaderView());
        //1b- Set adapter to listView
        listView.setAdapter(adapter);
        //2- Array of courses
        String[] listString = getResources().getStringArray(R.array.menu_actividades);
        //3- Replace info
        adapter.resetWithNewItems(listString);

        progressView.setVisibility(View.GONE);
    }

    private View addHeaderView() {
        // Removes the header from a previous call, found through viewChild, before building a
        // fresh one.
        if (listView.getHeaderViewsCount()>0){
            Log.i(TAG,"Dentro del VIews Header "+listView.getHeaderViewsCount());
            listView.removeHeaderView(viewChild);
        }

        // Inflated without a parent because the ListView attaches header views itself.
        viewChild = View.inflate(getActivity(), R.layout.layout_actividad_destacada_row, null);

        TextView tvTitle = (TextView) viewChild.findViewById(R.id.title_destacada_row);
        TextView tvDate = (TextView) viewChild.findViewById(R.id.data_destacada_row);
        TextView tvDetail = (TextView) viewChild.findViewById(R.id.detail_destacada_row);
        ImageView imageView = (ImageView) viewChild.findViewById(R.id.imageview_image_destacada_row);

        //Set title
        tvTitle.setText(itemDestacado.getTitle());
        // Requires itemDestacado and its Article to be non-null.
        tvDate.setText(itemDestacado.getArticle().getDate());
        tvDetail.setText(itemDestacado.getArticle().getDescription());
        //Set image responsive
        Picasso.with(getActivity()).load(itemDestacado.getArticle().getImageUrl()).fit().centerCrop().into(imageView);


        return viewChild;
    }

    /**
     * Fetches the featured activity from urlGlobalCategory; the override below turns the server
     * response into the stored featured item.
     */
    private void asyncTaskGetActividadDestacada(){
        AsyncGetConsultori task = new AsyncGetConsultori(getActivity()){
            @Override
            protected void onPostExecute(SlidServerResponse result) {

                // Maps the response into an Item and its Article. The Article's date joins the
                // start and end values, so start A and end B give "A - B".
                String title = result.getTitle();
                String author = result.getAuthor();
                String image = result.getImage();
                String content = result.getContent();
                String url = result.getUrl();
                String details = result.getDetails();
                String startDate = result.getStartDate();
                String endDate = result.getEndDate();

                //Date range
                String date = startDate+" - "+endDate;

                //Save Item
                itemDestacado = new Item(title,url,"",urlGlobalCategory);

                //New Article
                Article article = new Article(title,author,details,content,date,image,url);
                // After saving, getInfo runs only while the fragment is still attached, since
                // isOnline and resources need the activity. It then finds the refresh entry just
                // written and goes through the date check again.
                itemDestacado.setArticle(article);


                //Create LLISTA
                Llista llista = new Llista("Actividad Destacada",urlGlobalCategory);

                //Save on DB
                saveDB(llista,itemDestacado);


                //5- Once the array is formated Call GetInfo()
                if (getActivity() != null) getInfo();
            }
        };

        //Execute Task-Call to the server
        task.execute(urlGlobalCategory);
    }

    /**
     * Stores the single featured item. It first calls the removal of the stored list, then inserts
     * the list, the item, and a refresh entry stamped with the current time, which getInfo later
     * checks through needsRefresh. Each result is only logged, so a failed step does not stop the
     * steps after it.
     */
    private void saveDB(Llista llista, Item item){

        ArrayList<Item> listItems = new ArrayList<Item>();
        listItems.add(item);

        boolean removedItems = dataSource.removeLlistaAndItems(llista);
        //4a- Insert LLISTA
        boolean insertedList = dataSource.insertList(llista);
        //4b- Insert Items-ARTICLES
        boolean insertedItems = dataSource.addArrayItemArticle(listItems);
        //4c-Save Url Refresh
        Date date = Calendar.getInstance().getTime();
        Refresh refresh = new Refresh(urlGlobalCategory,date);
        boolean insertedRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG,"eliminado items = "+removedItems);
        Log.e(TAG,"guardado LLISTA = "+insertedList);
        Log.e(TAG,"guardado Arrays = "+insertedItems);
        Log.e(TAG, "guardado Refresh = "+insertedRefresh);
    }

    /**
     * Check if is Online of Offline
     * @return
     */
    public boolean isOnline() {
        // With no active network this returns false; a connection still being set up counts as
        // online.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    //region GoogleAnalitics
    private void startAnalytics() {
        // Sends a screen view with a fixed name each time the fragment starts, using the tracker
        // held by the application object.
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();
        t.setScreenName("Menú Activitats");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        startAnalytics();
    }
    //endregion
}
