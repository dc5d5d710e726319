/*
 * Handles each intent by building two language-specific JSON addresses, for a featured piece of
 * advice and for all advice articles, and starting a download for each. The featured response
 * becomes one Item with its Article, added without a list row; the full response becomes a list
 * whose stored list and items are removed before the new ones are inserted. Both saves store a
 * refresh time keyed by the address fetched. dataSource, the URLs and message are set before the
 * tasks start because the callbacks read them, and only the all-articles callback posts the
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

public class NotificationsConsejosIntentService extends IntentService {
	public static final String TAG = NotificationsConsejosIntentService.class.getName();
	private String urlTodosConsejos;
	private String urlConsejoDestacado;
	private String message;
	private DataSource dataSource;

	public NotificationsConsejosIntentService() {
		super("NotificationsConsejosIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.dataSource = DataSource.getInstance(this);
		getUrl();
		message = intent.getStringExtra("message");
		Log.i(TAG, "MESSAGE NTIFICATIOON: "+message);
		asyncTaskGetConsejoDestacado();
		asyncTaskGetConsejoTodosArticulo();
	}

	private void getUrl() {
		String language = getResources().getString(R.string.language_calls);
		// The language_calls value fills the path segment; these addresses carry no lang query.
		this.urlConsejoDestacado = "http://news.example/$$/categories/1/featured.json";	
		this.urlConsejoDestacado = this.urlConsejoDestacado.replace("$$", language);
		
		this.urlTodosConsejos = "http://news.example/$$/categories/1/all_articles.json";	
		this.urlTodosConsejos = this.urlTodosConsejos.replace("$$", language);
	}
	
	/***
	 * Obte consejo destacado
	 */
	private void asyncTaskGetConsejoDestacado() {
		AsyncGetConsultori task = new AsyncGetConsultori(this){
			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String title = result.getTitle();
				String author = result.getAuthor();
				String image = result.getImage();
				String content = result.getContent();
				Item item = new Item(title, urlConsejoDestacado, "");
				// The featured address doubles as the item's URL and the article's URL;
				// description and date are empty strings.
				Article article = new Article(title, author, "", content, "", image, urlConsejoDestacado);
				item.setArticle(article);							
								
				saveDB(item);			
			}
		};
		task.execute(urlConsejoDestacado);		
	}
	
	/***
	 * Obte todos articulos
	 */
	private void asyncTaskGetConsejoTodosArticulo() {
		AsyncGetConsultori task = new AsyncGetConsultori(this){
			@Override
			protected void onPostExecute(SlidServerResponse result) {
			String title = result.getTitle();
			Llista llista = new Llista(title, urlTodosConsejos, "");
			ArrayList<Item> listItems = result.getArrayItemsArticles();
			saveDB(llista, listItems);	
			// Posted after the list is saved, whether or not the featured task has finished.
			sendNotification();
			}
		};
		task.execute(urlTodosConsejos);		
	}
	
	/**
	 * Adds the single item and a refresh row but neither removes earlier rows nor inserts a list,
	 * so what repeated runs leave depends on how addArrayItemArticle treats an existing item.
	 */
	private void saveDB(Item item) {
		ArrayList<Item> listItems = new ArrayList<Item>();
		listItems.add(item);
		
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		Refresh refresh = new Refresh(urlConsejoDestacado, Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		
		Log.e(TAG, "guardado Arrays = "+insertedItems);
		Log.e(TAG, "guardado refresh = "+insertedRefresh);
	}
	
	private void saveDB(Llista llista, ArrayList<Item> listItems) {		
		// The stored list and items are removed before the new ones go in; each boolean result is
		// only logged.
		boolean removedItems = dataSource.removeLlistaAndItems(llista);
		boolean insertedList = dataSource.insertList(llista);
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		Refresh refresh = new Refresh(urlTodosConsejos, Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		
		Log.e(TAG, "delete all = "+removedItems);
		Log.e(TAG, "guardado LLISTA = "+insertedList);
		Log.e(TAG, "guardado Arrays = "+insertedItems);
		Log.e(TAG, "guardado refresh = "+insertedRefresh);
	}

	public boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null here and so false.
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
