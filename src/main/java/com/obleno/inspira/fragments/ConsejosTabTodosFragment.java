/*
 * Shows the list of all advice articles for one category and keeps a local database copy in step
 * with a JSON feed. onCreateView builds the language-specific feed URL and wires the ListView to
 * its adapter and click listener. onViewCreated then calls getInfo, which chooses between a
 * network fetch and a database read from connectivity and the stored refresh time. A fetch runs on
 * AsyncGetConsultori, replaces the stored list, items and refresh time in saveDB, then calls
 * getInfo again, so the adapter is only ever filled from the database through getFromDB. Tapping a
 * row opens ArticleActivityConsejos, and the refresh menu action forces a new fetch.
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
import com.obleno.inspira.ArticleActivityConsejos;
import com.obleno.inspira.adapters.Adapter_ListConsultoriImage;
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

public class ConsejosTabTodosFragment extends Fragment {

	public static final String TAG = ConsejosTabTodosFragment.class.getName();

	/**
	 * Overwritten by every newInstance call, so it holds only the most recently created instance.
	 */
	private static ConsejosTabTodosFragment fragment;

	private String urlGlobalCategory;

	private DataSource dataSource;
	public static final int TYPE_SIMPLE_ROW = 0;
	public static final int TYPE_IMAGE_ROW = 1;

	/**
	 * Set only by getFromDB, and the click listener indexes into it, so a tapped position maps to
	 * the row handed to the adapter.
	 */
	ArrayList<Item> listItems;
	private ListView listView;
	private Adapter_ListConsultoriImage adapterImage;

	private LinearLayout progressView;

	public ConsejosTabTodosFragment() {
	}

	/**
	 * Every call creates a new instance.
	 */
	public static ConsejosTabTodosFragment newInstance() {
		fragment = new ConsejosTabTodosFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_articles, container,
				false);

		// Needed for onCreateOptionsMenu to be called, which adds the refresh action.
		setHasOptionsMenu(true);
		
		// Must run before onViewCreated calls getInfo, because every database lookup and fetch is
		// keyed on urlGlobalCategory.
		getUrl();

		findViews(v);

		// Adapter and listener come after findViews because both need listView; getInfo later
		// relies on adapterImage being set.
		setAdapter();
		setListeners();

		return v;
	}

	private void getUrl() {
		urlGlobalCategory = "http://content.example/$$/categories/1/all_articles.json";
		// "$$" is the language placeholder
		String language = getResources().getString(R.string.language_calls);
		urlGlobalCategory = urlGlobalCategory.replace("$$", language);

	}

	private void findViews(View v) {
		dataSource = DataSource.getInstance(getActivity());
		listView = (ListView) v
				.findViewById(R.id.listView_consultori_listconsultori);
		progressView = (LinearLayout) v.findViewById(R.id.progressViewContainer);
	}

	private void setListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The list position indexes straight into listItems, so the list must hold
						// the same rows as the adapter.
						initArticleActivity(listItems.get(position));
					}
				});
	}

	private void setAdapter() {
		adapterImage = new Adapter_ListConsultoriImage(getActivity());
		listView.setAdapter(adapterImage);
	}


	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getInfo();
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.menu_refresh, menu);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean returnValue;
		
		switch (item.getItemId()) {
		
			case R.id.action_refresh_menu:
				// Skips the refresh-time check in getInfo and always goes to the network, showing
				// the progress view until a later getFromDB hides it.
				refreshFragment();
				returnValue = true;
				break;
				
			default:
				returnValue = super.onOptionsItemSelected(item);
		}
		
		
		return returnValue;
	}
	
	private void refreshFragment() {
		progressView.setVisibility(View.VISIBLE);
		asyncTaskGetConsejoTodosArticulo();
	}
	
	protected void initArticleActivity(Item item) {
		Intent intent = new Intent(getActivity(), ArticleActivityConsejos.class);
		// Item has to be serializable or parcelable for putExtra to take it; the section extra
		// tells the article screen which section it belongs to.
		intent.putExtra("item", item);
		intent.putExtra("section", Constants.Sections.CONSELLS);
		startActivity(intent);

	}

	private void asyncTaskGetConsejoTodosArticulo() {

		AsyncGetConsultori task = new AsyncGetConsultori(getActivity()) {

			@Override
			protected void onPostExecute(SlidServerResponse result) {
				// The list record is keyed by the feed URL and has empty text. The local listItems
				// hides the field, which is set only when getFromDB reads the saved rows back.
				String title = result.getTitle();
				Llista llista = new Llista(title, urlGlobalCategory, "");

				ArrayList<Item> listItems = result.getArrayItemsArticles();
				saveDB(llista, listItems);

				// Skipped once the fragment is detached, since getInfo needs the activity for the
				// connectivity check and the toast.
				if (getActivity() != null) getInfo();
			}
		};
		task.execute(urlGlobalCategory);
	}

	private void saveDB(Llista llista, ArrayList<Item> listItems) {

		// Old list and items are removed before the inserts, so rows from an earlier fetch do not
		// linger. The refresh stamp uses the current time, which getInfo later passes to
		// Constants.needsRefresh.
		boolean deletedAll = dataSource.removeLlistaAndItems(llista);

		boolean insertedList = dataSource.insertList(llista);

		boolean insertedItems = dataSource.addArrayItemArticle(listItems);

		Refresh refresh = new Refresh(urlGlobalCategory, Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);


		// The step results are only logged: a failed step stops neither the next one nor the
		// getInfo call that follows.
		Log.e(TAG, "delete all = " + deletedAll);
		
		Log.e(TAG, "guardado LLISTA = " + insertedList+llista.toString());
		Log.e(TAG, "guardado Arrays = " + insertedItems);
		Log.e(TAG, "guardado refresh = " + insertedRefresh+refresh);

	}

	private void getInfo() {

		if (isOnline()) {

			//Logic: has refresh?
			if (dataSource.isRefresh(urlGlobalCategory)) {
				// A stored stamp that Constants.needsRefresh judges stale triggers a fetch.
				// Otherwise the cached rows are shown without using the network.
				Date dateDB = dataSource.getRefresh(urlGlobalCategory);

				boolean needsRefresh = Constants.needsRefresh(dateDB);

				if (needsRefresh) {
					asyncTaskGetConsejoTodosArticulo();

				} else {
					getFromDB();
				}
			} else {
				// With no refresh stamp, nothing has been fetched for this URL yet, so it is
				// fetched now.
				asyncTaskGetConsejoTodosArticulo();
			}

		} else {
			// Offline, stored rows are shown whatever their age. If none are stored, only a toast
			// appears and the progress view is left as it is.
			if (dataSource.isList(urlGlobalCategory)) {
				getFromDB();

			} else {
				Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void getFromDB() {

		// Reads the items stored under this URL, replaces the adapter contents and hides the
		// progress view.
		listItems = dataSource.getArrayItemsArticles(urlGlobalCategory);
		adapterImage.resetWithNewItems(listItems);
		progressView.setVisibility(View.GONE);

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network. A connection still being set up
		// counts as online, so a fetch may start before it completes.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	private void startAnalytics() {
		
		// Requires the Application object to be a BaseActivity, which supplies the analytics
		// tracker.
		Tracker t = ((BaseActivity)getActivity().getApplication()).getTracker();
		t.setScreenName("Consells Tots els Consells");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Runs on every start, so each time the fragment becomes visible again another screen view
		// is sent.
		startAnalytics();
	}
}
