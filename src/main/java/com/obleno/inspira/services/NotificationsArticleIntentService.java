/*
 * Handles each intent with a two-stage download: a category JSON list first, then the RSS feed of
 * its first entry. The feed is parsed into Item and Article records, inserted with a list row and
 * a refresh time, and a notification carrying the intent's message is posted. The chosen category
 * travels between stages in the item field, which the feed request, the parse and saveDB all read,
 * so it must be set before the second task starts. An empty category list ends the chain without
 * saving or notifying.
 */
package com.obleno.inspira.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.controllers.StoreController;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.data.Llista;
import com.obleno.inspira.data.Refresh;
import com.obleno.inspira.db.DataSource;
import com.obleno.inspira.rss.RssItem;
import com.obleno.inspira.rss.RssReader;
import com.obleno.inspira.task.AsyncGetArticles;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsArticleIntentService extends IntentService {
	public static final String TAG = NotificationsArticleIntentService.class.getName();
	private ArrayList<Item> listItems;	
	private Item item;
	private String urlGlobalCategory;
	private DataSource dataSource;
	private String message;

	public NotificationsArticleIntentService() {
		super("NotificationsArticleIntentService");		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.dataSource = DataSource.getInstance(this);
		getUrl();
		message = intent.getStringExtra("message");
		Log.i(TAG, "MESSAGE NTIFICATIOON: "+message);
		asyncTaskGetArticles();
	}

	private void getUrl() {
		// Only the path segment takes the language_calls value; the lang query stays fixed.
		this.urlGlobalCategory = "http://news.example/data/$$/noticies.json?lang=ca";
		String language = getResources().getString(R.string.language_calls);
		this.urlGlobalCategory = this.urlGlobalCategory.replace("$$", language);
	}
	
	private void asyncTaskGetArticles() {
		AsyncGetArticles task = new AsyncGetArticles(this){

			@Override
			protected void onPostExecute(SlidServerResponse result) {
				listItems = result.getArrayItems();
				// Only the first category is used; with none there is nothing to fetch. The item
				// field must be set before the feed fetch below reads its URL.
				if (listItems.isEmpty()) return;
				item = listItems.get(0);
				asyncTaskGetConsultoriXml();
			}
		};
		task.execute(urlGlobalCategory);
	}
	

	/***
	 * Obte XMl seguent
	 */
	private void asyncTaskGetConsultoriXml() {
		AsyncGetXml task = new AsyncGetXml(getApplicationContext()){
			@Override
			protected void onPostExecute(String result) {
				parseXMLtoObject(result);
			}
		};
		// The category entry's own URL is the feed address.
		task.execute(item.getUrl());
	}	
	
	private void parseXMLtoObject(String xml) {
		RssReader reader = new RssReader(xml);
		try {
			List<RssItem> listRss = reader.getItems();
			// The list row reuses the category's title, URL and data, so the feed URL is the list
			// key.
			Llista llista = new Llista(item.getTitle(), item.getUrl(), item.getData());
			ArrayList<Item> listItemsDB = new ArrayList<Item>();
			for(RssItem rssItem : listRss) {
				String content = rssItem.getContent();
				String urlImage = getImageFromContent(content);
				// Every entry gets the feed URL as its list URL, tying it to the list row above.
				Item itemDB = new Item(rssItem.getTitle(), rssItem.getLink(), "", item.getUrl());
				// The image URL is cut out of the HTML content; the article's own URL is the
				// entry's link.
				Article articleDB = new Article(rssItem.getTitle(), rssItem.getCreator(), rssItem.getDescription(), rssItem.getContent(), rssItem.getDate(), urlImage, itemDB.getUrl());
				itemDB.setArticle(articleDB);
				listItemsDB.add(itemDB);
			}
			saveDB(llista, listItemsDB);
		} catch (Exception e) {
			// An exception before saveDB leaves the database untouched; it is printed and the
			// method carries on.
			e.printStackTrace();
		}
		// Sent after the try, so the notification goes out whether or not the feed was parsed and
		// saved.
		sendNotification();
	}
	
	/**
	 * Takes the text from src=" up to two characters before alt=. For example, <img src="a.jpg"
	 * alt="x"> gives indices 10 to 15, which is "a.jpg". Without alt= the end index is -3 and ""
	 * is returned, as it is for null content or content without src=".
	 */
	private String getImageFromContent(String content) {
		if (content == null || !content.contains("src=\"")) return "";
		int from = content.indexOf("src=\"");
		int to = content.indexOf("alt=", from);

		String urlImage = "";
		try {
			urlImage = content.substring(from+5,to-2);
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG, "INDEX OUTBAND_getImageFromContent");
		}	
		return urlImage;
	}
	
	/**
	 * Inserts the list and items without removing earlier rows first; the refresh time is keyed by
	 * the feed URL held in item.
	 */
	private void saveDB(Llista llista, ArrayList<Item> listItems) {		
		boolean insertedList = dataSource.insertList(llista);
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		Log.e(TAG, "guardado INTENTSERVICE LLISTA = "+insertedList);
		Log.e(TAG, "guardado INTENTSERVICE Arrays = "+insertedItems);
		Log.e(TAG, "guardado INTENTSERVICE refresh = "+insertedRefresh);		
		
	}

	public boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		    return true;
		}
		return false;
	}
	
	/**
	 * Downloads the text at params[0] through StoreController.getXml on a background thread;
	 * callers override onPostExecute to use the result.
	 */
	public class AsyncGetXml extends AsyncTask<String, String, String> {
    	private Context context;
    	protected AsyncGetXml(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			StoreController sc = new StoreController(context);
			String response = sc.getXml(params[0]);
			return response;
		}		
	}
	
	private void sendNotification () {
		Constants.sendNotification(message, this);
	}
}
