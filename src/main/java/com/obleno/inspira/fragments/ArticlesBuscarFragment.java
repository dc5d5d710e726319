/*
 * Lets the user search articles. The search button checks connectivity, then asyncTaskGetArticles
 * builds the request from a resource URL plus the encoded query and runs a task whose result
 * replaces the adapter's rows. The same result list is kept in listItems, so a tapped row's
 * position picks the matching Item to open in ArticleActivity. While a request runs, the progress
 * view is shown and the text field is disabled, and the task's completion restores both. An empty
 * query shows a message dialog instead of sending a request.
 */
package com.obleno.inspira.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.ArticleActivity;
import com.obleno.inspira.adapters.Adapter_ListConsultoriImage;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.task.AsyncGetArticles;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;

public class ArticlesBuscarFragment extends Fragment {

    public static final String TAG = ArticlesBuscarFragment.class.getName();
    public static final int TYPE_SIMPLE_ROW = 0;
    public static final int TYPE_IMAGE_ROW = 1;
    //Adapter
    private Adapter_ListConsultoriImage adapterImage;
    //LinearLayout ProgressView
    private LinearLayout progressView;
    //Search results
    ArrayList<Item> listItems;
    //Views return
    private ListView listView;
    //Edittext
    private EditText editText;

    //ImageButton
    private ImageButton imageButton;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public ArticlesBuscarFragment(){}

    private static ArticlesBuscarFragment fragment;
    /**
     * Every call creates a new instance; the field keeps the latest one.
     */
    public static ArticlesBuscarFragment newInstance() {
        fragment = new ArticlesBuscarFragment();
        return fragment;
    }

    //region OnCreate
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Get the XML layout for this fragment
        View v = inflater.inflate(R.layout.fragment_list_buscar_articles, container, false);
        //2-Find the views
        findViews(v);
        //3 SetAdapter
        setAdapter();
        //4 SetListeners
        setListeners();

        //Return  the current view for display in the UI.
        return v;
    }

    //endregion

    private void findViews(View v) {

        listView = (ListView) v.findViewById(R.id.listView_consultori_listconsultori);
        progressView = (LinearLayout)v.findViewById(R.id.progressViewContainer);
        // Stays hidden until a search is sent.
        progressView.setVisibility(View.GONE);
        imageButton = (ImageButton)v.findViewById(R.id.imageButton_search);
        editText = (EditText) v.findViewById(R.id.search_editText);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the position indexes listItems directly. It matches
                // the rows because the adapter is refilled from the same list.
                initArticleActivity(listItems.get(position));
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //1.1-Check if is online
                if (isOnline()){
                    // When offline, a tap shows only a toast, and no request is built.
                    asyncTaskGetArticles();
                }else{
                    //Is offline-->error
                    Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setAdapter() {
        adapterImage = new Adapter_ListConsultoriImage(getActivity(),true,true);
        listView.setAdapter(adapterImage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //ESTE METODO ES EL QUE SE LLAMA CUANDO YA HAY LAYOUT
        super.onViewCreated(view, savedInstanceState);
    }

    protected void initArticleActivity(Item item) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("section", Constants.Sections.ARTICLES);//Section for Analytics;
        intent.putExtra("isSearch",true);
        startActivity(intent);
    }


    private void asyncTaskGetArticles(){
        // On completion, listItems is reassigned rather than merged, so each search discards the
        // previous results before the adapter is refilled.
        AsyncGetArticles task = new AsyncGetArticles(getActivity()){
            @Override
            protected void onPostExecute(SlidServerResponse result) {

                //1-Defined listItem from the result
                listItems = result.getArrayPostsArticlesBuscar();

                //0-Reset adapter
                adapterImage.resetWithNewItems(listItems);

                //4- Change content visibility
                progressView.setVisibility(View.GONE);
                //5- Change content visibility
                editText.setEnabled(true);
            }
        };

        // The query is appended to the resource URL after Uri.encode, so "art nou" is sent as
        // "art%20nou".
        String url = getActivity().getResources().getString(R.string.url_search_news);
        String txtEditText = editText.getText().toString();
        // Only a completely empty field counts as empty, so spaces alone are sent as a query. The
        // task object is created in both cases but executed only in the else branch.
        if (txtEditText.equalsIgnoreCase("")){
            //mostrar un dialeg indicant que el textEdit esta buit!!
            AlertDialogFragment dialogFragment = new AlertDialogFragment();
            // Shown through the support fragment manager, because this dialog extends the support
            // DialogFragment.
            dialogFragment.show(getActivity().getSupportFragmentManager(),TAG);
        }else {
            //Execute Task-Call to the server
            task.execute(url + Uri.encode(txtEditText));
            //3- Show progress
            progressView.setVisibility(View.VISIBLE);

            //4- Disbale view
            editText.setEnabled(false);
        }
    }

    /**
     * Public and static so the framework can re-create the dialog; it shows only the form failure
     * message with an OK button.
     */
    public static class AlertDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.form_msg_fail))
                    .setPositiveButton(R.string.form_ok, new DialogInterface.OnClickListener() {
                        // The AlertDialog dismisses itself when the button is pressed, so nothing
                        // more is needed here.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Just closes the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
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
        // Sends a screen view with a fixed name each time the fragment starts.
        Tracker t = ((BaseActivity) getActivity().getApplication()).getTracker();
        t.setScreenName("Articles Buscar");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        startAnalytics();
    }
    //endregion
}
