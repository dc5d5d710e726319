/*
 * Shows one feed or search article in a WebView. onCreate reads a serialized Item, a section
 * number and an isSearch flag from the launching intent. It then titles and colours the toolbar by
 * section and builds an HTML page from a stylesheet, a date/title/author header and the article
 * body. The share menu sends the item's title and URL as plain text through a chooser. Each
 * onStart reports a screen view, named by section and article title, to the tracker held by the
 * application.
 */
package com.obleno.inspira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.data.Article;
import com.obleno.inspira.data.Item;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.Constants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArticleActivity extends ActionBarActivity {
	
	/**
	 * Tag used when a date string fails to parse.
	 */
	public static final String TAG = ArticleActivity.class.getName();
	
	private Toolbar toolbar;
	
	private WebView webView;
	
	/**
	 * Filled only by setExtras: the item supplies the toolbar title, share text and page content,
	 * the section picks colour and analytics prefix, and isSearch picks which date format to
	 * parse.
	 */
	private Item item;
	private int type;
	private int section;
	private boolean isSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		
		// Must run before the toolbar title is set, because item is only assigned here from the
		// intent extras.
		setExtras();
		
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		
		toolbar.setTitle(item.getTitle());
		
		setToolbarColor();
		
		setSupportActionBar(toolbar);
		
		
		// getSupportActionBar only returns the toolbar after setSupportActionBar above, so this
		// order is required to show the up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		findViews();
		// findViews must come first because setinfo writes into webView.
		setinfo();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflamos el menú; esto añade items a la barra, si está presente.
	    getMenuInflater().inflate(R.menu.menu_share, menu);
	    return true;
	}
		
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The share entry is the only item handled here; any other id goes to the superclass,
        // which handles home/up navigation.
        case R.id.action_share_menu:

                shareArticle();
                return true;
        default:
                return super.onOptionsItemSelected(item);
        }
	}

	private void shareArticle() {
		String message = item.getTitle()+ " - " +item.getUrl();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.msg_share)));
		
	}

	/**
	 * With no extras at all, item stays null, section stays 0 and isSearch stays false. A missing
	 * "section" key also gives 0 through getInt, and a missing "isSearch" key gives false, which
	 * selects the feed date format.
	 */
	private void setExtras() {
		if (getIntent().getExtras() != null) {
			item = (Item) getIntent().getExtras().getSerializable("item");
			section = getIntent().getExtras().getInt("section");
			isSearch = getIntent().getExtras().getBoolean("isSearch", false);
		}
		
	}

	/**
	 * Any section outside the five constants leaves the toolbar colour from the layout.
	 */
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
		default:
			break;
		}
	}


	private void findViews() {
		webView = (WebView) findViewById(R.id.webview_article_activity);
	}
	
	
	/**
	 * Parses a feed date such as "Tue, 03 Mar 2015 10:20:00 +0100" into "03.03.2015".
	 * Locale.ENGLISH keeps day and month names parseable on devices set to other languages. The
	 * output is formatted in the device time zone, so the day can differ from the source near
	 * midnight. It returns null when parsing fails.
	 */
	private String parseStringToDate(String prevDate) {
		
		DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z"	, Locale.ENGLISH);
		Date startDate;
		try {
		    startDate = df.parse(prevDate);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		
		SimpleDateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy");
		String dateOut = formatter2.format(startDate);  
		return dateOut;
	}
	
	/**
	 * Parses a search result date such as "2015-03-03 10:20:00" into "03.03.2015". The input
	 * carries no zone, so it is read and written in the device time zone. It returns null on
	 * failure.
	 */
	private String parseStringToDateSearch(String prevDate) {
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDate;
		try {
		    startDate = df.parse(prevDate);
		} catch (ParseException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
		
		SimpleDateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy");
		String dateOut = formatter2.format(startDate);  
		return dateOut;
	}
	
	/**
	 * Title and author are HTML-escaped before being placed in the header, but the content is
	 * appended as HTML. Any null field becomes an empty string.
	 */
	private void setinfo() {
		Article article = item.getArticle();
		
		String dateString = "";
		String title = "";
		String author = "";
		if (article.getTitle() != null) {
			title = TextUtils.htmlEncode(article.getTitle());
		}
		if (article.getDate() != null) {
			if (isSearch) {
				dateString = parseStringToDateSearch(article.getDate());
			}
			else {
				dateString = parseStringToDate(article.getDate());
			}

			// A failed parse returns null, and string concatenation would otherwise print the word
			// "null" into the page.
			if (dateString == null) {
				dateString = "";
			}
		}
		if (article.getCreator() != null) {
			author = TextUtils.htmlEncode(article.getCreator());
		}

		String harcoded = "<p class='article_date'><small>" + dateString + "</small></p>" + "<h2 class='article_title'>"+ title + "</h2>"
				+ "<p class='article_author'>" + author + "</p>";

		// The style rules target the classes used in the header and in the article HTML, such as
		// wp-caption and postTabs_titles.
		String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; } "
				+ ".wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; } .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } .article_author { font-size: 12px; } a { color: #269fb1; text-decoration: none; word-wrap: break-word; } .postTabs_titles { display: none; } .wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}</style>"
				+ harcoded + article.getContent();
		// A null base URL means relative links in the content have no site to resolve against.
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);


	}
	
	private void startAnalytics(){
		// Requires the application object to be a BaseActivity; otherwise the cast throws.
		Tracker t = ((BaseActivity)getApplication()).getTracker();
		// For example, section ARTICLES and title "Hola" give the screen name "Articles: Hola".
		t.setScreenName(getNameSection() + " " + item.getArticle().getTitle());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * An unknown section returns "", so the screen name then starts with a space.
	 */
	private String getNameSection(){
		String s = "";
		switch(section){
		case Constants.Sections.CONSULTORI:
			s = "Consultori:";
			break;
		case Constants.Sections.ARTICLES:
			s = "Articles:";
			break;
		case Constants.Sections.CONSELLS:
			s = "Consells:";
			break;
		case Constants.Sections.ACTIVITATS:
			s = "Activitats:";
			break;
		case Constants.Sections.APP:
			s = "App:";
			break;
		}
		
		return s;
	}
	@Override
	protected void onStart() {
		// onStart runs each time the activity becomes visible again, for example after the share
		// chooser closes, so the screen view can be sent more than once.
		super.onStart();
		
		startAnalytics();
	}

}
