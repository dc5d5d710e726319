/*
 * Lists the activity articles for a feed address and title passed in the launching intent, and
 * opens the article screen on click. getInfo chooses the source. When online, it downloads if no
 * refresh time is stored or Constants.needsRefresh says the stored one is stale, and otherwise
 * reads DataSource. When offline, it reads the stored list or shows a no-connection toast. The
 * download callback replaces the stored list and items and records the current time, then calls
 * getInfo again, which normally finds fresh data and reads it back. The refresh menu item forces a
 * download.
 */
package com.obleno.inspira;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.adapters.Adapter_ListActividadesImage;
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

public class ListActividadesActivity extends ActionBarActivity {

	public static final String TAG = ListActividadesActivity.class.getName();

	private String url;
	private String title;
	private ListView listView;
	private LinearLayout progressView;
	/**
	 * Same list handed to the adapter in getFromDB, so click positions index into it.
	 */
	ArrayList<Item> listItems;

	private Adapter_ListActividadesImage adapterImage;

	/**
	 * Nothing in this class reassigns it, so setToolbarColor uses the activities colour.
	 */
	private int section = Constants.Sections.ACTIVITATS; //Poso Activitats per defecte.

	private Toolbar toolbar;

	private DataSource dataSource;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_consultori);
		Log.i(TAG, "On Create");
		// Must run before getUrl, which edits the url taken from the extras.
		setExtras();
		getUrl();
		dataSource = DataSource.getInstance(this);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(title);
		setToolbarColor();
		setSupportActionBar(toolbar);
		findViews();
		setAdapter();
		setListeners();
		getInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "On Resume");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = false;

		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_refresh_menu:
				refreshFragment();
				r =  true;
				break;
			default:
				r = super.onOptionsItemSelected(item);
				break;
		}
		return r;
	}

	private void refreshFragment() {
		progressView.setVisibility(View.VISIBLE);
		asyncTaskGetConsejoCategoriasArticulo();
	}

	private void getUrl(){
		String language = getResources().getString(R.string.language_calls);
		// The $$ token is replaced with the language string from resources, giving the
		// per-language address that also keys the cache.
		url = url.replace("$$",language);
	}
	
	private void setToolbarColor() {
		switch (section) {
			case Constants.Sections.CONSULTORI:
				toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consultorio));
				break;
			case Constants.Sections.ARTICLES:
				toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_articulo));
				break;
			case Constants.Sections.CONSELLS:
				toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consejos));
				break;
			case Constants.Sections.ACTIVITATS:
				toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_activitades));
				break;
			case Constants.Sections.APP:
				toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_app));
				break;
		}
	}

	private void setAdapter() {
		adapterImage = new Adapter_ListActividadesImage(this);
		listView.setAdapter(adapterImage);
	}

	/**
	 * Without extras, url and title stay null.
	 */
	private void setExtras() {
		if (getIntent().getExtras() != null) {
			url = getIntent().getExtras().getString("url");
			title = getIntent().getExtras().getString("title");
		}
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView_consultori_listconsultori);
		progressView = (LinearLayout) findViewById(R.id.progress_view);
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Item item = listItems.get(position);
				initArticleActividadActivity(item);
			}
		});
	}

	private void initArticleActividadActivity(Item item){
		Intent intent = new Intent(this, ArticleActivityActividad.class);
		intent.putExtra("item", item);
		intent.putExtra("section", Constants.Sections.ACTIVITATS);
		startActivity(intent);
	}

	private void asyncTaskGetConsejoCategoriasArticulo() {
		AsyncGetConsultori atask = new AsyncGetConsultori(this) {
			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String title = result.getTitle();
				Llista llista = new Llista(title, url, "");
				ArrayList<Item> mArrayItemsArticlesAct = result.getArrayItemsArticlesActividades();
				// Each item carries the feed url so getArrayItemsArticles(url) can find it later.
				changeUrlLlista(mArrayItemsArticlesAct);
				saveDB(llista, mArrayItemsArticlesAct);
				getInfo();
			}
		};
		atask.execute(url);
	}

	protected void changeUrlLlista(
			ArrayList<Item> mArrayItemsArticlesAct) {
		for ( Item i : mArrayItemsArticlesAct){
			i.setUrlLlista(url);
		}
	}

	/**
	 * Order matters: the old list and items are removed before the new ones are added, so a
	 * refresh replaces rather than appends. The refresh time is written last. Results are only
	 * logged.
	 */
	private void saveDB(Llista llista, ArrayList<Item> arrayItems) {
		boolean removed = dataSource.removeLlistaAndItems(llista);
		boolean llistaInserted = dataSource.addList(llista);
		boolean arrayInserted = dataSource.addArrayItemArticle(arrayItems);
		// The current time becomes the date that Constants.needsRefresh checks on later visits.
		Refresh refresh = new Refresh(url,Calendar.getInstance().getTime());
		boolean refres = dataSource.insertRefresh(refresh);
		Log.e(TAG, "REMOVE LLISTA AND ITEMS = " + removed);
		Log.e(TAG, "guardado LLISTA = " + llistaInserted);
		Log.e(TAG,"guardado Arrays = " + arrayInserted);
		Log.e(TAG, "guardado REFRESH = " + refres);
	}

	private void getFromDB() {
		listItems = dataSource.getArrayItemsArticles(url);
		adapterImage.resetWithNewItems(listItems);
		progressView.setVisibility(View.GONE);
	}

	private void getInfo() {
		// Online with a fresh timestamp reads the cache; online with none or a stale one
		// downloads; offline reads the cache only if a list exists.
		if (isOnline()){
			if (dataSource.isRefresh(url)){
				Date dateDB = dataSource.getRefresh(url);
				if (Constants.needsRefresh(dateDB)){
					asyncTaskGetConsejoCategoriasArticulo();
				}else{
					getFromDB();
				}
			} else {
				asyncTaskGetConsejoCategoriasArticulo();
			}
		}else{
			if (dataSource.isList(url)){
				getFromDB();
			}else{
				Toast.makeText(this,R.string.not_connection,Toast.LENGTH_SHORT).show();
			}

		}


	}

	/**
	 * Counts a network that is still connecting as online.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private void startAnalytics(){
		Tracker t = ((BaseActivity)getApplication()).getTracker();
		// Includes the list title, so each list reports its own screen name.
		t.setScreenName("Activitats " + title);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnalytics();
	}
}
