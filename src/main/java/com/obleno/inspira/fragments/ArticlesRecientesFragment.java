/*
 * Shows a feed of recent articles for the Item passed in its arguments. After sorting, the first
 * article heads the list as a featured row and the rest fill an image adapter below it. getInfo
 * chooses the source: stored data from DataSource when online with a current refresh date, or
 * offline with a stored list; otherwise AsyncGetXml downloads the RSS XML from the item's URL.
 * parseXMLtoObject turns that XML into Item and Article rows, saveDB stores them with a new
 * refresh date, and getInfo runs again to show them. The refresh menu action always downloads, and
 * item must be set by setExtras before any of these steps run.
 */
package com.obleno.inspira.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.obleno.inspira.ArticleActivity;
import com.obleno.inspira.adapters.Adapter_ListConsultoriImage;
import com.obleno.inspira.controllers.StoreController;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.rss.RssItem;
import com.obleno.inspira.rss.RssReader;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ArticlesRecientesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticlesRecientesFragment extends Fragment {

    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;

    /**
     * The latest instance made by newInstance.
     */
    private static ArticlesRecientesFragment fragment;
    public static final String TAG = ArticlesRecientesFragment.class.getName();
    private ListView listView;

    private DataSource dataSource;
    private LinearLayout progressView;
    /**
     * The feed whose URL keys the download, the stored list, its items and its refresh date; read
     * from the arguments in setExtras.
     */
    private Item item;
    private Adapter_ListConsultoriImage adapterImage;
    /**
     * Header view currently attached to listView, kept so addHeaderView can remove it before
     * adding a new one.
     */
    private View viewChild;
    /**
     * First item after sorting; shown in the header and opened when list position 0 is tapped.
     */
    private Item itemDestacado;
    private int type = TYPE_IMAGE_ROW;

    public ArticlesRecientesFragment() {

    }

    /**
     * Every call creates a new fragment with the given item as its argument.
     */
    public static ArticlesRecientesFragment newInstance(Item item) {

        fragment = new ArticlesRecientesFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_articles, container, false);
        // Needed for onCreateOptionsMenu to be called and add the refresh action.
        setHasOptionsMenu(true);
        // setExtras must run before getInfo, which is started later from onViewCreated and reads
        // item.getUrl().
        setExtras();
        findViews(v);
        setListeners();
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
        // Shows progress and downloads again without consulting the stored refresh date; the
        // result goes through parseXMLtoObject like any other download.
        progressView.setVisibility(View.VISIBLE);
        asyncTaskGetConsultoriXml();
    }

    private void setExtras() {
        if (getArguments() != null){
            // newInstance stores the item under the key "item" as a Serializable.
            item = (Item) getArguments().getSerializable("item");
            type = getArguments().getInt("type");
            Log.e(TAG, "ITEM: ARTICLES RECIENTES: " + item.toString());
        }

    }

    private void findViews(View v) {
        dataSource = DataSource.getInstance(getActivity());
        listView = (ListView) v.findViewById(R.id.listView_consultori_listconsultori);
        progressView = (LinearLayout) v.findViewById(R.id.progressViewContainer);

    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view counts as position 0, so adapter rows are shifted by one: with
                // listItems [A, B], position 2 opens B at index 1.
                switch (position){
                    case 0:
                        initArticleActivity(itemDestacado);
                        break;
                    default:
                        initArticleActivity(listItems.get(position-1));
                        break;
                }
            }
        });
    }
    private void setAdapter(){

        // Called by getFromDB after the header is added; on ListView before Android 4.4, header
        // views must be added before setAdapter.
        adapterImage = new Adapter_ListConsultoriImage(getActivity(), true);
        listView.setAdapter(adapterImage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the views exist, since getFromDB writes to listView and
        // progressView.
        getInfo();
    }

    protected void initArticleActivity(Item item) {
        Intent i = new Intent(getActivity(), ArticleActivity.class);
        i.putExtra("item", item);
        i.putExtra("section", Constants.Sections.ARTICLES);
        startActivity(i);
    }

    /**
     * Items shown below the header, filled by getFromDB and read by the click listener; null until
     * getFromDB first runs.
     */
    ArrayList<Item> listItems;

    private void parseXMLtoObject(String result) {

        RssReader rssReader = new RssReader(result);

        try {

            List<RssItem> listRss;
            listRss = rssReader.getItems();

            // The stored list takes its title, URL and date from the fragment's item, and each
            // downloaded item carries that same URL as its fourth argument, the URL getFromDB
            // later queries by.
            Llista llista = new Llista(item.getTitle(), item.getUrl(), item.getData());

            ArrayList<Item> listItemsDB = new ArrayList<>();

            for (RssItem rssItem : listRss) {

                String content = rssItem.getContent();
                // Image URL cut from the HTML content; it is "" when none is found.
                String urlImage = getImageFromContent(content);

                // The article link becomes the item's own URL, and the Article built next is keyed
                // by that link too.
                Item itemDB = new Item(rssItem.getTitle(), rssItem.getLink(), "", item.getUrl());

                Article articleDB = new Article(rssItem.getTitle(), rssItem.getCreator(), rssItem.getDescription(),
                rssItem.getContent(), rssItem.getDate(), urlImage, itemDB.getUrl());

                itemDB.setArticle(articleDB);
                listItemsDB.add(itemDB);

            }

            saveDB(llista, listItemsDB);
            // getInfo runs again with the refresh date just saved; it is skipped when the fragment
            // has left its activity, since getInfo casts getActivity().
            if (getActivity() != null) getInfo();

        } catch (Exception e ) {
            e.printStackTrace();
            progressView.setVisibility(View.GONE);
            if (getActivity() != null) Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
        }



    }

    // Takes the image url between the first src=" and the following alt= attribute
    private String getImageFromContent(String content) {
        if (content == null || !content.contains("src=\"")) return "";

        // For content containing src="u.jpg" alt=, index+5 skips src=" to reach u, and indexFi-2
        // backs over the closing quote and the space, giving u.jpg. With no later alt=, indexFi is
        // -1, substring throws and "" is returned.
        int index = content.indexOf("src=\"");
        int indexFi = content.indexOf("alt=", index);
        String urlImage = "";
        try{
            urlImage = content.substring(index+5, indexFi-2);
            Log.e(TAG, "URL_IMAGE: " + urlImage);


        }catch(IndexOutOfBoundsException e){

            Log.e(TAG, "INDEX OUTBAND_getImageFromContent");
        }

        return urlImage;
    }

    //asynctask to get consultoris from server
    private void asyncTaskGetConsultoriXml() {
        // The application context keeps the background task from holding the activity, but
        // getActivity() must still be non-null when this runs.
        AsyncGetXml getXml = new AsyncGetXml(getActivity().getApplicationContext()){
            @Override
            protected void onPostExecute(String result) {

                // Runs on the main thread after doInBackground, so parseXMLtoObject may touch
                // views.
                parseXMLtoObject(result);
            }

        };
        getXml.execute(item.getUrl());
    }

    // Url-encodes the last path segment of the url
    private String encodedUrl(String sUrl){
        String res = "";
        try {
            // When the path has no segment, the exception is caught and "" is returned.
            String theOne = Uri.parse(sUrl).getLastPathSegment();
            // URLEncoder uses form encoding, which turns a space into + and a literal + into %2B,
            // so replacing + with %20 gives path encoding: my pic.jpg becomes my%20pic.jpg.
            String encoded = URLEncoder.encode(theOne, "UTF-8").replace("+", "%20");
            // String.replace swaps every occurrence of the segment text in the URL, not only the
            // last one.
            String newUrl = sUrl.replace(theOne,encoded);

            Log.i(TAG, newUrl);
            res = newUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private void saveDB(Llista llista, ArrayList<Item> listItems) {

        // Three separate writes: the list, its items with articles, then a refresh record stamped
        // with the current time that getInfo compares on the next load.
        boolean insertedList = dataSource.insertList(llista);
        boolean insertedItems = dataSource.addArrayItemArticle(listItems);

        Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
        boolean insertedRefresh = dataSource.insertRefresh(refresh);

        Log.e(TAG, "guardado LLISTA = " + insertedList);
        Log.e(TAG, "guardado Arrays = " + insertedItems);
        Log.e(TAG, "guardado refresh = " + insertedRefresh);
    }

    private void getInfo() {
        // getActivity() must be a MainActivity; its isOnline decides between network and stored
        // data.
        if (((MainActivity) getActivity()).isOnline()){
            //comprobar refresh

            boolean needsRefresh = dataSource.isRefresh(item.getUrl());

            // isRefresh reports whether a refresh record exists for the URL; only then is its date
            // passed to Constants.needsRefresh, and a URL with no record is always downloaded.
            if (needsRefresh) {
                Date dateDB = dataSource.getRefresh(item.getUrl());
                needsRefresh = Constants.needsRefresh(dateDB);
                if (!needsRefresh) {
                    getFromDB();
                } else {
                    asyncTaskGetConsultoriXml();
                }
            } else {
                asyncTaskGetConsultoriXml();
            }

        } else {
            //obtenemos la list de la base de datos

            if (dataSource.isList(item.getUrl())){
                getFromDB();
            } else {
                // Offline with nothing stored, only the message is shown and the progress view
                // stays visible.
                Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getFromDB() {
        listItems = dataSource.getArrayItemsArticles(item.getUrl(), true);
        // Collections.sort uses Item's natural ordering, which decides which item becomes
        // featured.
        Collections.sort(listItems);
        if (listItems.size() > 0) {
            // The first item moves to the header and is removed from listItems so it is not listed
            // twice.
            itemDestacado = listItems.get(0);
            listItems.remove(0);
        } else {
            // No featured item to head the list, so nothing is shown.
            progressView.setVisibility(View.GONE);
            return;
        }
        // addHeaderView first detaches any header from an earlier load, so a refresh leaves
        // exactly one header.
        listView.addHeaderView(addHeaderView());
        setAdapter();
        adapterImage.resetWithNewItems(listItems);
        progressView.setVisibility(View.GONE);
    }

    private View addHeaderView(){

       if (listView.getHeaderViewsCount() > 0){
            Log.i(TAG, "Dentro del VIews Header " + listView.getHeaderViewsCount());
            listView.removeHeaderView(viewChild);
        }

        viewChild  = View.inflate(getActivity(), R.layout.layout_actividad_destacada_row, null);

        TextView txt_destacado = (TextView) viewChild.findViewById(R.id.txt_destacado_row);
        TextView tv_title = (TextView) viewChild.findViewById(R.id.title_destacada_row);
        TextView tv_date = (TextView) viewChild.findViewById(R.id.data_destacada_row);
        TextView tv_detail = (TextView) viewChild.findViewById(R.id.detail_destacada_row);
        ImageView imageView = (ImageView) viewChild.findViewById(R.id.imageview_image_destacada_row);

        txt_destacado.setVisibility(View.GONE);
        tv_title.setText(itemDestacado.getTitle());
        // The date row is hidden and the formatted article date goes into the detail text instead.
        tv_date.setVisibility(View.INVISIBLE);
        String date = Constants.parseStringToDate(itemDestacado.getArticle().getDate());
        tv_detail.setText(date);
        // The last path segment of the image URL is encoded first; encodedUrl returns "" on
        // failure, which skips Picasso and leaves the image empty.
        String urlImage2 = encodedUrl(itemDestacado.getArticle().getImageUrl());
        if(urlImage2 != null && !urlImage2.equals("")){
            // fit() waits until the ImageView has been measured, then centerCrop fills it.
            Picasso.with(getActivity())
                    .load(urlImage2)
                    .fit()
                    .centerCrop()
                    .into(imageView);
        }

        return viewChild;
    }

    /**
     * Fetches the XML text for the URL passed to execute through StoreController off the main
     * thread; callers override onPostExecute to consume it.
     */
    public class AsyncGetXml extends AsyncTask<String, String, String> {

        private Context context;

        protected AsyncGetXml(Context context){
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            StoreController storeController = new StoreController(context);
            // Only the first parameter is used.
            String response = storeController.getXml(params[0]);
            return response;
        }
    }


    private void startAnalytics(){
        // The application object must be a BaseActivity holding the tracker; each call sends one
        // screen view.
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();
        t.setScreenName("Articles Recents");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sent on every start, so returning to the fragment counts as a new screen view.
        startAnalytics();
    }
}
