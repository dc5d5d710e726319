/*
 * Handles each intent by downloading the consultation category JSON, then starting one RSS feed
 * download for each of the first four category entries. Each feed is parsed into Item and Article
 * records and saved under a list keyed by that entry's URL, with a refresh time. Each feed also
 * posts the intent's message as a notification, so one intent can notify up to four times. The
 * category entry is passed through the callbacks as a final parameter, so the four downloads run
 * side by side without sharing per-feed state; dataSource, urlGlobalCategory and message are
 * fields set before any task starts.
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
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationsConsultorioIntentService extends IntentService{
	public static final String TAG = NotificationsConsultorioIntentService.class.getName();
	private String urlGlobalCategory;
	private String urlTodosConsejos;
	private DataSource dataSource;
	private String message;

	public NotificationsConsultorioIntentService() {
		super("NotificationsConsultorioIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.dataSource = DataSource.getInstance(this);
		getUrl();
		message = intent.getStringExtra("message");
		Log.i(TAG, "MESSAGE NTIFICATIOON: "+message);
		asyncTaskGetConsultori();
	}

	private void getUrl() {
		String language = getResources().getString(R.string.language_calls);
		// The language_calls value fills the path segment while the lang query stays fixed.
		this.urlGlobalCategory = "http://news.example/data/$$/consultori.json?lang=ca";
		this.urlGlobalCategory = this.urlGlobalCategory.replace("$$", language);
	}
	
	/***
	 * Obte categories consultori
	 */
	private void asyncTaskGetConsultori() {
		AsyncGetConsultori task = new AsyncGetConsultori(this){
			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String title = result.getTitle();
				String text = result.getText();
				new Llista(title, urlGlobalCategory, text);
				ArrayList<Item> listItems = result.getArrayItems();
				refreshAllItemsMenuConsultori(listItems);
			}
		};
		task.execute(urlGlobalCategory);		
	}	
	
	private void refreshAllItemsMenuConsultori(ArrayList<Item> listItems) {
		// Fetches only the first four entries; the list must hold at least four, as get throws
		// IndexOutOfBoundsException otherwise.
		for(int i = 0; i < 4; i++) {
			Item item = listItems.get(i);
			asyncTaskGetConsultoriXml(item);
		}
	}
	
	/***
	 * Obte XMl seguent
	 */
	private void asyncTaskGetConsultoriXml(final Item item) {
		// The item parameter is final so this anonymous callback can hand it to the parser; each
		// task keeps its own entry.
		AsyncGetXml task = new AsyncGetXml(getApplicationContext()){
			@Override
			protected void onPostExecute(String result) {
				parseXMLtoObject(result, item);
			}
		};
		task.execute(item.getUrl());
	}
	
	private void parseXMLtoObject(String xml, Item item) {
		RssReader reader = new RssReader(xml);
		try {
			List<RssItem> listRss = reader.getItems();
			// The list row reuses the entry's title, URL and data, making the feed URL the list
			// key.
			Llista llista = new Llista(item.getTitle(), item.getUrl(), item.getData());
			ArrayList<Item> listItemsDB = new ArrayList<Item>();
			for(RssItem rssItem : listRss) {
				String content = rssItem.getContent();
				String urlImage = getImageFromContent(content);
				// Each feed entry takes the category entry's URL as its list URL.
				Item itemDB = new Item(rssItem.getTitle(), rssItem.getLink(), "", item.getUrl());
				Article articleDB = new Article(rssItem.getTitle(), rssItem.getCreator(), rssItem.getDescription(), rssItem.getContent(), rssItem.getDate(), urlImage, itemDB.getUrl());
				itemDB.setArticle(articleDB);
				listItemsDB.add(itemDB);
			}
			saveDB(llista, listItemsDB, item);
		} catch (Exception e) {
			// A failure before saveDB saves nothing for this feed; the other feeds are unaffected.
			e.printStackTrace();
		}
		// One notification per feed, posted even when parsing or saving failed.
		sendNotification();
	}
	
	/**
	 * Same extraction as the article feed: <img src="a.jpg" alt="x"> gives "a.jpg". A missing alt=
	 * yields "", as do null content and content without src=".
	 */
	private String getImageFromContent(String content) {
		if (content == null || !content.contains("src=\"")) return "";
		int from = content.indexOf("src=\"");
		int to = content.indexOf("alt=", from);

		String urlImage = "";
		try {
			urlImage = content.substring(from+5,to-2);
			// Logs each URL cut out; with alt= missing the substring throws and the catch logs
			// instead.
			Log.e(TAG, "URL_IMAGE: "+urlImage);
		}catch(IndexOutOfBoundsException e){
			Log.e(TAG, "INDEX OUTBAND_getImageFromContent");
		}	
		return urlImage;
	}
	
	/**
	 * Inserts without removing earlier rows; the refresh row is keyed by the category entry's URL,
	 * which is also the list key.
	 */
	private void saveDB(Llista llista, ArrayList<Item> listItems, Item item) {		
		boolean insertedList = dataSource.insertList(llista);
		boolean insertedItems = dataSource.addArrayItemArticle(listItems);
		Refresh refresh = new Refresh(item.getUrl(), Calendar.getInstance().getTime());
		boolean insertedRefresh = dataSource.insertRefresh(refresh);
		Log.e(TAG, "guardado LLISTA = "+insertedList);
		Log.e(TAG, "guardado Arrays = "+insertedItems);
		Log.e(TAG, "guardado refresh = "+insertedRefresh);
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
