/*
 * Downloads the legal notice and shows it in a WebView. onCreate titles and colours the toolbar,
 * finds the views and starts an AsyncGetConsultori request for a language-specific JSON URL. When
 * the response arrives, its body is wrapped in the shared stylesheet, loaded into the WebView, and
 * the progress view is hidden. The preference saved through saveAvisoLegal is then set to true.
 * Each onStart reports an "Aviso Legal" screen view.
 */
package com.obleno.inspira;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleno.inspira.controllers.SlidServerResponse;
import com.obleno.inspira.task.AsyncGetConsultori;
import com.obleno.inspira.ui.BaseActivity;
import com.obleno.inspira.utils.UserPreferences;

public class AvisoLegalActivity extends ActionBarActivity {

	public static final String TAG = AvisoLegalActivity.class.getName();

	private WebView webView;
	private LinearLayout progressView;

	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_avisolegal);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);

		toolbar.setTitle(getResources().getString(R.string.aviso_legal));
		toolbar.setBackgroundColor(getResources().getColor(R.color.inspira_consultorio));
		
		setSupportActionBar(toolbar);

		// The views must be found before the request starts, because the completion callback
		// writes into them.
		findViews();

		asyncTaskGetAvisoLegal();
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.webview_activity);
		progressView = (LinearLayout) findViewById(R.id.progress_view);
	}


	/**
	 * Hides the progress view only after the body has been passed to the WebView.
	 */
	private void setinfo(String body) {
		String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; } "
				+ ".wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; } .article_date { } h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } .article_author { font-size: 12px; } a { color: #269fb1; text-decoration: none; word-wrap: break-word; } .postTabs_titles { display: none; } .wp-caption img {width: 100%; } .place {font-size:14px; font-weight: bold;}</style>"
				+ body;
		webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);

		progressView.setVisibility(View.GONE);
	}	
	
	private void asyncTaskGetAvisoLegal() {
		// The override replaces the task's own completion handling. It takes the body from the
		// server response and only then records the legal-notice flag, so the flag is not set
		// until a response arrives.
		AsyncGetConsultori task = new AsyncGetConsultori(this) {

			@Override
			protected void onPostExecute(SlidServerResponse result) {
				String body = result.getBody();

				AvisoLegalActivity.this.setinfo(body);
				UserPreferences.getInstance().saveAvisoLegal(AvisoLegalActivity.this.getApplicationContext(), true);
			}
		};

		// "$$" is replaced by the language code used in the server calls
		String url = "http://foundation.example/data/$$/aviso_legal.json?lang=ca";
		// With a language_calls resource value of "es", the URL becomes
		// ".../data/es/aviso_legal.json?lang=ca". The lang query parameter stays "ca" whatever the
		// language.
		String language = getResources().getString(R.string.language_calls);
		url = url.replace("$$", language);
		task.execute(url);
	}
	private void startAnalytics(){
		// Requires the application object to be a BaseActivity for the cast to succeed.
		Tracker t = ((BaseActivity)getApplication()).getTracker();
		t.setScreenName("Aviso Legal");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		startAnalytics();
	}

}
