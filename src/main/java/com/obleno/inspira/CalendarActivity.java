/*
 * Shows a month calendar that marks the days holding activity articles, and lists the articles for
 * the day the user picks. onCreate builds the language-specific feed address, wires the views and
 * listeners, then calls getInfo. getInfo reads cached items from DataSource, or downloads them if
 * no list is stored under the address. The download callback stores the list and items, then calls
 * getInfo again to read them back. setCalendar fills eventDays with one day string per item, in
 * the same order as listItems, so setListView can pick a day's items by shared index.
 */
package com.obleno.inspira;

import android.content.Intent;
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

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syrerix.MFCalendarView;
import com.syrerix.onMFCalendarViewListener;
import com.obleno.inspira.adapters.Adapter_ListActividadesImage;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarActivity extends ActionBarActivity {

	public static final String TAG = CalendarActivity.class.getName();

	private String url;

	private MFCalendarView calendarView;
	private ListView listView;
	private LinearLayout progressView;
	/**
	 * Every cached item for the feed, in the order DataSource returned them; eventDays is built
	 * parallel to it.
	 */
	private ArrayList<Item> listItems;
	/**
	 * Items for the currently picked day; the list view shows this list, so click positions index
	 * into it.
	 */
	private ArrayList<Item> listItemsBuscador;
	private Adapter_ListActividadesImage adapterImage;

	private Toolbar toolbar;

	private DataSource dataSource;

	/**
	 * One yyyy-MM-dd string per entry of listItems at the same index, or "0000-00-00" when the
	 * item has no usable date.
	 */
	ArrayList<String> eventDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		toolbar.setTitle(getResources().getString(R.string.menu_calendario));
		toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_activitades));
		setSupportActionBar(toolbar);
		getUrl();
		findViews();
		setAdapter();
		setListeners();
		getInfo();
	}

	private void getUrl() {
		// The $$ token is replaced with the language string from resources, so each language
		// requests its own feed; the finished url also keys the cached list and items in
		// DataSource.
		url = "http://foundation.example/$$/categories/2/all_articles.json";
		String language = getResources().getString(R.string.language_calls);
		url = url.replace("$$", language);
	}

	private void findViews() {

		dataSource = DataSource.getInstance(this);

		calendarView = (MFCalendarView) findViewById(R.id.calendarView);
		listView = (ListView) findViewById(R.id.listView_calendar);
		progressView = (LinearLayout) findViewById(R.id.progress_view);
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

	/**
	 * Always downloads, skipping the cache check in getInfo; the progress view is hidden again
	 * once getInfo reads the saved items.
	 */
	private void refreshFragment() {
		progressView.setVisibility(View.VISIBLE);
		asyncTaskGetCalendar();
	}
	
	private void setAdapter(){
		adapterImage = new Adapter_ListActividadesImage(this);
		listView.setAdapter(adapterImage);
	}

	private void setListeners(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Item item = listItemsBuscador.get(position);
				initArticleActividadActivity(item);
			}
		});

		calendarView.setOnCalendarViewListener(new onMFCalendarViewListener() {
			@Override
			public void onDisplayedMonthChanged(int month, int year, String monthStr) {
				// Changing month rebuilds the event days from the current listItems.
				setCalendar();
			}

			@Override
			public void onDateChanged(String date) {
				Log.i(TAG, "Date: " + date);
				setListView(date);
			}
		});
	}

	/**
	 * Date must arrive in the same yyyy-MM-dd form produced by parseDateToString, since matching
	 * is plain string comparison (case ignored).
	 */
	private void setListView(String date){
		// Nothing to pick from until the first download has been read.
		if (eventDays == null) return;
		listItemsBuscador = new ArrayList<Item>();
		// Index i is valid for listItems too, because setCalendar adds exactly one eventDays entry
		// per item, in order; an item whose start day equals the date is kept.
		for (int i = 0; i < eventDays.size(); i++){
			if (date.equalsIgnoreCase(eventDays.get(i))){
				listItemsBuscador.add(listItems.get(i));
			}
		}
		adapterImage.resetWithNewItems(listItemsBuscador);
	}

	private void initArticleActividadActivity(Item item){
		Intent intent = new Intent(this, ArticleActivityActividad.class);
		intent.putExtra("item", item);
		intent.putExtra("section", Constants.Sections.ACTIVITATS);
		startActivity(intent);
	}

	private void asyncTaskGetCalendar(){
		AsyncGetConsultori atask = new AsyncGetConsultori(this){

			@Override
			protected void onPostExecute(SlidServerResponse mSlidServerResponse) {
				String title = mSlidServerResponse.getTitle();
				Llista llista = new Llista(title, url, "");
				ArrayList<Item> mArrayItemsArticlesAct = mSlidServerResponse.getArrayItemsArticlesActividades();
				// Stamping each item with the feed url is what lets getArrayItemsArticles(url)
				// find them again.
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
	 * Insert results are only logged; getInfo runs afterwards whatever they are.
	 */
	private void saveDB(Llista llista, ArrayList<Item> arrayItems) {
		boolean llistaInserted = dataSource.insertList(llista);
		boolean itemsInserted = dataSource.addArrayItemArticle(arrayItems);
		Log.e(TAG, "guardado LLISTA = " + llistaInserted);
		Log.e(TAG,"guardado Arrays = " + itemsInserted);
	}

	private void getInfo() {
		// Cache first: only when no list is stored under url does a download start.
		if (dataSource.isList(url)){
			listItems = dataSource.getArrayItemsArticles(url);
			setCalendar();
			progressView.setVisibility(View.GONE);
		}else{
			asyncTaskGetCalendar();
		}
	}

	private void setCalendar(){
		// The month listener can fire before any items are loaded; there is nothing to mark then.
		if (listItems == null) return;
		eventDays = new ArrayList<String>();
		for (Item i : listItems){
			// Missing dates and the "null - null" text both get "0000-00-00", so the entry count
			// still matches listItems.
			if (i.getArticle().getDate() != null && !i.getArticle().getDate().equals("null - null")){
				if (i.getArticle().getTitle().equalsIgnoreCase("Actividad solidaria en Navarra: concierto de Navidad")){
					i.getTitle();
				}
				Log.i(TAG,i.getArticle().getTitle());
				eventDays.add(getStartDate(i.getArticle().getDate()));
				Log.i(TAG,"NO NULL");
			}else{
				eventDays.add("0000-00-00");
				Log.i(TAG,"NULL");
			}

		}

		calendarView.setEvents(eventDays);
	}

	/**
	 * Keeps the text before the first " - ", so a range "A - B" yields A's day; a value without
	 * the separator is parsed whole.
	 */
	private String getStartDate(String date){
		String parts[] = date.split(" - ");
		String start = parts[0];
		return parseDate(start);
	}

	private String parseDate(String date){
		Date result = parseStringToDate(date);
		// A date that does not parse marks no day, like a missing one.
		if (result == null) return "0000-00-00";
		return parseDateToString(result);
	}

	private String parseDateToString(Date d) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String reportDate = formatter.format(d);
		return reportDate;
	}

	/**
	 * Returns null and logs the message when the text does not fit dd.MM.yyyy.
	 */
	private Date parseStringToDate(String str) {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		Date date = null;
		try {
			date = formatter.parse(str);
		} catch (ParseException e) {
			Log.e(TAG,e.getMessage());
		}
		return date;
	}

	private void startAnalytics() {
		// The tracker is obtained by casting the Application to BaseActivity; onStart sends one
		// screen view each time the activity becomes visible.
		Tracker t = ((BaseActivity) getApplication()).getTracker();
		t.setScreenName("Calendari");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		startAnalytics();
	}
}
