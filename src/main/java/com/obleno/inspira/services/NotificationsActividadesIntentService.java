/*
 * Handles each intent by building two language-specific JSON addresses, one for a featured
 * activity and one for upcoming activities, and starting a download task for each. Each callback
 * turns its response into a list and its items, removes the stored list and its items, inserts the
 * new ones and stores a refresh time keyed by the address fetched. dataSource, the two URLs and
 * message are fields set in onHandleIntent before either task starts, because both callbacks read
 * them. The two tasks run independently, and only the upcoming-activities callback posts the
 * notification.
 */
package com.obleno.inspira.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationsActividadesIntentService extends IntentService {
	public static final String TAG = NotificationsActividadesIntentService.class.getName();
	private String urlTotesActivitats;
	private String urlActivitatDestacada;
	/**
	 * Text taken from the intent's "message" extra and shown by sendNotification; getStringExtra
	 * gives null when the extra is absent.
	 */
	private String message;
	private DataSource dataSource;

	public NotificationsActividadesIntentService() {
		super("NotificationsActividadesIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.dataSource = DataSource.getInstance(this);
		getUrls();
		message = intent.getStringExtra("message");
		Log.i(TAG, "MESSAGE NTIFICATIOON: "+message);
		asyncTaskGetActividadDestacada();
		asyncTaskGetConsejoCategoriasArticulo();		
	}
	
	private void getUrls() {
		// The language_calls resource replaces "$$" in the query, so a value of "es" turns lang=$$
		// into lang=es.
		String language = getResources().getString(R.string.language_calls);
		this.urlActivitatDestacada = "http://news.example/ca/categories/2/featured.json?lang=$$";
		this.urlActivitatDestacada = this.urlActivitatDestacada.replace("$$", language);
		
		this.urlTotesActivitats = "http://news.example/ca/categories/2/next_activities.json?lang=$$";
		this.urlTotesActivitats = this.urlTotesActivitats.replace("$$", language);
	}
	
	/***
	 * Obte activitat destacada
	 */
	private void asyncTaskGetActividadDestacada() {
		AsyncGetConsultori task = new AsyncGetConsultori(this){
			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String title = result.getTitle();
				String author = result.getAuthor();
				String image = result.getImage();
				String content = result.getContent();
				String url = result.getUrl();
				String details = result.getDetails();
				String startDate = result.getStartDate();
				String endDate = result.getEndDate();
				// Start and end are joined with " - ", for example "1/5" and "3/5" give "1/5 -
				// 3/5".
				String date = startDate + " - " + endDate;
				
				// The last argument is the same featured URL that keys the list built below.
				Item itemDestacado = new Item(title, url, "", urlActivitatDestacada);
				Article article = new Article(title, author, details, content, date, image, url);
				itemDestacado.setArticle(article);							
								
				Llista llista = new Llista("Actividad Destacada", urlActivitatDestacada);
				saveDB(llista, itemDestacado);			
			}
		};
		task.execute(urlActivitatDestacada);		
	}
	
	/***
	 * Obte totes activitats
	 */
	private void asyncTaskGetConsejoCategoriasArticulo() {
		AsyncGetConsultori task = new AsyncGetConsultori(this){
			@Override
			protected void onPostExecute(SlidServerResponse result) {
			String title = result.getTitle();
			Llista llista = new Llista(title, urlTotesActivitats, "");
			ArrayList<Item> listItems = result.getArrayItemsArticlesActividades();
			// Items are re-tagged with this list's URL before saving, so they are stored under the
			// list created above.
			changeUrlLlista(listItems);
			saveDB(llista, listItems);	
			sendNotification();
			}
		};
		task.execute(urlTotesActivitats);		
	}
	
	protected void changeUrlLlista(ArrayList<Item> listItems) {
		for(Item item : listItems)
			item.setUrlLlista(urlTotesActivitats);		
	}

	private void saveDB(Llista llista, Item item) {
		ArrayList<Item> listItems = new ArrayList<Item>();
		listItems.add(item);
		// The stored list and its items are removed before the insert, and each step's boolean
		// result is only logged, so a failed step does not stop the following ones.
		boolean removedItems = dataSource.removeLlistaAndItems(llista);
		boolean insertedList = dataSource.insertList(llista);
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		Refresh refresh = new Refresh(urlActivitatDestacada, Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		Log.e(TAG, "eliminado items = "+removedItems);
		Log.e(TAG, "guardado LLISTA = "+insertedList);
		Log.e(TAG, "guardado Arrays = "+insertedItems);
		Log.e(TAG, "guardado Refresh = "+insertedRefresh);
	}
	
	private void saveDB(Llista llista, ArrayList<Item> listItems) {
		boolean removedItems = dataSource.removeLlistaAndItems(llista);
		boolean insertedList = dataSource.insertList(llista);
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		// The refresh time is the current moment, keyed by the upcoming-activities URL.
		Refresh refresh = new Refresh(urlTotesActivitats, Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		Log.e(TAG, "REMOVE LLISTA AND ITEMS = "+removedItems);
		Log.e(TAG, "guardado LLISTA = "+insertedList);
		Log.e(TAG, "guardado Arrays = "+insertedItems);
		Log.e(TAG, "guardado REFRESH = "+insertedRefresh);		
	}

	/**
	 * True only when an active network exists and is connected or connecting; no network gives
	 * false.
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
	
	private void sendNotification () {
		Constants.sendNotification(message, this);
	}
}
