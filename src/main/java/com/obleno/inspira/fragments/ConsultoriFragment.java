/*
 * Shows the consultori menu, a list built from a JSON feed cached in the local database, and sends
 * each tapped row to a different screen by its position. onCreateView first sends the user to
 * AvisoLegalActivity if the legal notice is not yet accepted, then builds the feed URL and wires
 * the list. onViewCreated calls getInfo, which reads the stored list or fetches it with
 * AsyncGetConsultori, saves it and re-enters getInfo to read it back. When created with a
 * notification title, the fragment also looks up that article; if it is missing, it retries once
 * five seconds later before showing DialogArticle. The host activity must be a MainActivity, since
 * getInfo uses its isOnline.
 */
package com.obleno.inspira.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.obleno.inspira.ArticleActivityConsejos;
import com.obleno.inspira.AvisoLegalActivity;
import com.obleno.inspira.ConsutoriFormulariActivity;
import com.obleno.inspira.ListConsultoriActivity;
import com.obleno.inspira.adapters.Adapter_ListConsultori;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.ui.MainActivity;
import com.obleno.inspira.utils.Constants;
import com.obleno.inspira.utils.DialogArticle;
import com.obleno.inspira.utils.UserPreferences;

import java.util.ArrayList;

public class ConsultoriFragment extends Fragment {

	public static final String TAG = ConsultoriFragment.class.getName();

	/**
	 * Cached by newInstance. Instances built with the titleNotify constructor are never stored
	 * here.
	 */
	private static ConsultoriFragment fragment;

	private String urlGlobalCategory;

	private Adapter_ListConsultori adapter;

	private DataSource dataSource;

	private ArrayList<Item> listItems;

	private ListView listView;
	
	/**
	 * Sent as the "type" extra to ListConsultoriActivity. Row 1 gets TYPE_IMAGE_ROW, and the other
	 * rows routed to a list get TYPE_SIMPLE_ROW.
	 */
	public static final int TYPE_SIMPLE_ROW = 0;
	public static final int TYPE_IMAGE_ROW = 1;

	private LinearLayout progressView;
	private String titleNotify;
	

	public ConsultoriFragment() {
		
	}
	
	public static ConsultoriFragment newInstance() {
		if (fragment == null) {
			fragment = new ConsultoriFragment();
		}
		return fragment;
	}
	
	public ConsultoriFragment(String titleNotify){
		this.titleNotify = titleNotify;
	}

	
	/**
	 * Nothing is added to the bundle, so titleNotify is kept only while this same instance lives.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_consultori, container,
				false);

		// Show the legal notice until the user has accepted it
		if(UserPreferences.getInstance().retrieveAvisoLegal(getActivity()) == false){
				// The fragment keeps building underneath the notice, and this check repeats on
				// each onCreateView until retrieveAvisoLegal returns true.
				initAvisoLegal();
		}

		getUrl();
		
		findViews(v);
		setListeners();
		
		
		return v;
	}

	private void findViews(View v) {
		

		listView = (ListView) v
				.findViewById(R.id.listView_consultori_fragmentconsultori);
		progressView = (LinearLayout) v.findViewById(R.id.progress_view);
		
		// The adapter is attached here, before onViewCreated runs getInfo, which resets it with
		// items.
		adapter = new Adapter_ListConsultori(getActivity());
		listView.setAdapter(adapter);
		
		dataSource = DataSource.getInstance(getActivity());
	}

	private void getUrl() {
		// With a language_calls value of "ca", the path segment becomes /data/ca/consultori.json.
		urlGlobalCategory = "http://content.example/data/$$/consultori.json?lang=ca";
		
		// "$$" is the language placeholder
		String language = getResources().getString(R.string.language_calls);
		urlGlobalCategory = urlGlobalCategory.replace("$$", language);

	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Position 1 opens an image-style list, 4 opens the question form, 5 does nothing,
				// and every other position opens a simple list for the tapped item. Positions
				// index listItems, which includes the row appended in getFromDatabase.
				switch (position) {
				case 1:
					initListConsultoriActivity(listItems.get(position),
							ConsultoriFragment.TYPE_IMAGE_ROW);
					break;
				case 4:
					initConsutoriFormulariActivity();
					break;
				case 5:
					break;
				default:
					initListConsultoriActivity(listItems.get(position),
							ConsultoriFragment.TYPE_SIMPLE_ROW);
					break;
				}
			}
		});

	}

	private void initAvisoLegal() {
		Intent intent = new Intent(getActivity(), AvisoLegalActivity.class);
		startActivity(intent);
	}

	private void initConsutoriFormulariActivity() {
		Intent intent = new Intent(getActivity(),
				ConsutoriFormulariActivity.class);
		startActivity(intent);

	}

	private void initListConsultoriActivity(Item item, int viewType) {

		Intent intent = new Intent(getActivity(), ListConsultoriActivity.class);
		intent.putExtra("item", item);
		// The type extra tells ListConsultoriActivity which row layout to use, and the section
		// extra marks the consultori section.
		intent.putExtra("type", viewType);
		intent.putExtra("section", Constants.Sections.CONSULTORI);
		startActivity(intent);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started before the notification lookup, so a fetch can store the items before the
		// delayed retry looks them up again.
		getInfo();
		
		if ((titleNotify != null) && !titleNotify.equalsIgnoreCase("error")) {
			progressView.setVisibility(View.VISIBLE);
			Item itemNotify = dataSource.getActivityFromTitle(titleNotify);
			if (itemNotify != null) {
				initArticleActivity(itemNotify);
				progressView.setVisibility(View.GONE);

			} else {
				// Retry once the data may have been loaded
				Handler handler = new Handler();
				// Runs once, after 5000 ms. It returns early if the fragment is detached, because
				// the lookup, the dialog and the activity start all need the host.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) return;
						Item itemNotify = dataSource.getActivityFromTitle(titleNotify);
						if (itemNotify != null) {
							initArticleActivity(itemNotify);

						} else {
							createDialogNotFound();
							
						}
						progressView.setVisibility(View.GONE);
					}
				}, 5000);
				
			}
		}

	}
	
	
	protected void initArticleActivity(Item item) {
		Intent intent = new Intent(getActivity(), ArticleActivityConsejos.class);
		intent.putExtra("item", item);
		intent.putExtra("section", Constants.Sections.CONSULTORI);
		startActivity(intent);

	}

	private void getInfo() {

		// Once a list for this URL is stored, it is always read from the database. There is no
		// refresh stamp here, so the feed is fetched only while nothing is stored.
		if (((MainActivity) getActivity()).isOnline()) {
			if (dataSource.isList(urlGlobalCategory)) {
				getFromDatabase();
			} else {
				Log.i(TAG, "NOOOO que esta la LLISTA ");
				asyncTaskGetConsultori();
			}
		}

		else {
			if (dataSource.isList(urlGlobalCategory)) {
				getFromDatabase();
			} else {
				// Offline with nothing stored, only a toast appears and the list stays empty.
				Toast.makeText(getActivity(), R.string.not_connection, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void getFromDatabase() {
		
		Log.i(TAG, "SIIIII que esta la LLISTA ");

			// Re-reads both the list record and its items by URL, so the data shown is whatever
			// was last saved.
			Llista llista = dataSource.getLlista(urlGlobalCategory);
			listItems = dataSource.getArrayItemsOfList(urlGlobalCategory);
			
			ArrayList<Item> list4Adapter = listItems;
			// list4Adapter is the same object as listItems, so the extra row carrying the list
			// text is also in the field, and click positions line up with adapter rows.
			list4Adapter.add(new Item(llista.getText(), null, 1));
			adapter.resetWithNewItems(list4Adapter);
			progressView.setVisibility(View.GONE);
		}


	private void asyncTaskGetConsultori() {

		AsyncGetConsultori task = new AsyncGetConsultori(getActivity()) {

			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String title = result.getTitle();
				String text = result.getText();
				// Unlike the all-articles tab, the list record here keeps the feed's text, which
				// getFromDatabase later shows as the extra row.
				Llista llista = new Llista(title, urlGlobalCategory, text);

				ArrayList<Item> listItems = result.getArrayItems();
				saveDB(llista, listItems);

				// After the save, getInfo finds the stored list and reads it through
				// getFromDatabase; this is skipped if the fragment has been detached.
				if (getActivity() != null) getInfo();
			}
		};
		task.execute(urlGlobalCategory);

	}

	
	private void saveDB(Llista llista, ArrayList<Item> listItems) {
		// Adds rows without removing earlier ones first, and the results are only logged.
		boolean insertedList = dataSource.addList(llista);
		boolean insertedItems = dataSource.addArrayItem(listItems,urlGlobalCategory);
		
		Log.e(TAG, "guardado LLISTA = " + insertedList);
		Log.e(TAG, "guardado Arrays = " + insertedItems);
		
	}
	
	private void createDialogNotFound() {
		DialogFragment dialog = new DialogArticle();
		// Uses the platform FragmentManager because DialogArticle is an
		// android.app.DialogFragment.
		dialog.show(getActivity().getFragmentManager(), TAG);
	}
	
	private void startAnalytics() {
		// Requires the Application object to be a BaseActivity, which supplies the analytics
		// tracker.
		Tracker t = ((BaseActivity)getActivity().getApplication()).getTracker();
		t.setScreenName("Menú Consultori");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so each return to this screen sends another screen view.
		startAnalytics();
	}
}
