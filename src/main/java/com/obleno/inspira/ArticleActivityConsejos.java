/*
 * Shows one advice item in a WebView, or a consultori item when the section says so, while a
 * progress container covers it. onCreate reads the serialized Item and section from the intent,
 * then titles and colours the toolbar by section. setinfo builds an HTML page with a title, author
 * and image header followed by the article body. For the consultori section the image box is left
 * out. Each onStart sends a screen view prefixed "Consultori: " or "Consejos: ".
 */
package com.obleno.inspira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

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

public class ArticleActivityConsejos extends ActionBarActivity {
	
	public static final String TAG = ArticleActivityConsejos.class.getName();
	
	private Toolbar toolbar;
	
	private WebView webView;
	
	private LinearLayout progressView;
	
	private Item item;
	private int type;
	private int section;
	/**
	 * setExtras must run before the title is read from item, and findViews before setinfo uses the
	 * WebView and progress container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_consejo);
		
		setExtras();
		
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		
		toolbar.setTitle(item.getTitle());
		
		setToolbarColor();
		
		setSupportActionBar(toolbar);
		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		findViews();
		setinfo();
	}
	

	/**
	 * Without extras, item remains null and section remains 0. A missing "section" key also gives
	 * 0 through getInt.
	 */
	private void setExtras() {
		if (getIntent().getExtras() != null) {
			item = (Item) getIntent().getExtras().getSerializable("item");
			section = getIntent().getExtras().getInt("section");
		}
		
	}

	/**
	 * Sections other than the five constants keep the toolbar colour from the layout.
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
		progressView = (LinearLayout) findViewById(R.id.progressViewContainer);
		webView = (WebView) findViewById(R.id.webview_article_activity);
	}
	
	
	private String parseStringToDate(String prevDate) {
		
		DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss +SSSS");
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
	 * Title, author and image URL are HTML-escaped and default to empty strings when null. The
	 * body content is appended as HTML.
	 */
	private void setinfo() {
		String title = "";
		String author = "";
		String image = "";
		Article article = item.getArticle();

		if (article.getTitle() != null) {
			title = TextUtils.htmlEncode(article.getTitle());
		}
		if (article.getCreator() != null) {
			author = TextUtils.htmlEncode(article.getCreator());
		}
		if (article.getImageUrl() != null) {
			image = TextUtils.htmlEncode(article.getImageUrl());
		}
		String harcoded = "<h2 class='article_title'>" + title + "</h2>"
				+ "<p class='article_author'>" + author + "</p>"
				+ "<div class=\"wp-caption\"><img src=\"" + image
				+ "\"></img></div>";

		// Para el consultorio no se muestra la imagen (si existe)
		if (section == Constants.Sections.CONSULTORI) {
			// This rebuilds the header without the image box, dropping the version assigned above.
			harcoded = "<h2 class='article_title'>" + title + "</h2>"
					+ "<p class='article_author'>" + author + "</p>";
		}
		String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; } "
				+ ".wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; } .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } .article_author { font-size: 12px; } a { color: #269fb1; text-decoration: none; word-wrap: break-word; } .postTabs_titles { display: none; } .wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}</style>"
				+ harcoded + article.getContent();
		// A null base URL gives relative links in the content no site to resolve against.
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		// The spinner is hidden once the load is requested, not when rendering completes.
		progressView.setVisibility(View.GONE);
	}
	
	private void startAnalytics(){
		// Requires the application to be a BaseActivity for the cast to succeed.
		Tracker t = ((BaseActivity)getApplication()).getTracker();
		// Any section other than CONSULTORI is labelled "Consejos: ", so CONSELLS with title "Son"
		// gives "Consejos: Son".
		t.setScreenName((section == Constants.Sections.CONSULTORI ? "Consultori: " : "Consejos: ")+ item.getArticle().getTitle());
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		startAnalytics();
	}

}
