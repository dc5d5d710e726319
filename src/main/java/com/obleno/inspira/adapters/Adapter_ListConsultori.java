/*
 * Renders a list of Item objects, with each row either plain text or an HTML WebView depending on
 * the item's type. After resetWithNewItems stores the list and notifies, getView reuses a row
 * container whose ViewHolder holds a LinearLayout. It empties that container and adds one freshly
 * inflated frame: addFrameNormal builds it for type 0, and addFrameWebView for any other type. The
 * WebView frame wraps the item's title, treated as HTML, in a fixed style sheet before loading it.
 */
package com.obleno.inspira.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Item;

import java.util.ArrayList;

public class Adapter_ListConsultori extends BaseAdapter {

	private ArrayList<Item> listItems;
	/**
	 * Shared by all instances; each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	private Activity activity;
	private static final String TAG = Adapter_ListConsultori.class.getName();
	
	
	
	public Adapter_ListConsultori(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListConsultori null");
		}
	}
	
	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_list_consultori, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.linearLayout = (LinearLayout)vi.findViewById(R.id.linear_adapter_list_account);
			vi.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) vi.getTag();
		Item item = (Item) getItem(position);
		
		// A recycled row still holds the frame of its previous item; without clearing, frames
		// would pile up in the same container.
		if (viewHolder.linearLayout.getChildCount() > 0)
			viewHolder.linearLayout.removeAllViews();
		
		// Only type 0 gets plain text; every other value, for example 1 or 2, takes the WebView
		// path and has its title read as HTML markup.
		if (item.getType() == 0) {
			View newLayout = addFrameNormal(item);
			viewHolder.linearLayout.addView(newLayout);
		} else {
			View newLayout = addFrameWebView(item);
			viewHolder.linearLayout.addView(newLayout);
		}
				
		return vi;
	}
	
	private View addFrameNormal(Item item) {
		// Inflated with the application context and no parent; the caller attaches it to the row
		// container.
		View newLayout = View.inflate(context, R.layout.layout_single_row, null);
		TextView tv = (TextView) newLayout.findViewById(R.id.textview_single_row);
		tv.setText(item.getTitle());
		return newLayout;
	}

	private View addFrameWebView(Item item) {
		View newLayout = View.inflate(context, R.layout.layout_webview_row, null);
		WebView wv = (WebView) newLayout.findViewById(R.id.webview_webview_row);
		// The style sheet comes first and the title follows the base element, so the item's markup
		// inherits these rules. The base element gives relative links and images in that markup an
		// address to resolve against, because the base URL argument below is null.
		String data = "<style> body { color: #000000; font-family: Verdana,Arial,Helvetica,sans-serif; font-size: 14px; } "
				+ ".wp-caption { width: 100%; background-color: #f3f3f3; border: 1px solid #ddd; border-radius: 3px; margin: 10px auto; padding-top: 4px; text-align: center; } "
				+ ".article_date { } "
				+ "h2 { text-decoration: none; color: #269fb1; font-size: 16px; text-align: left; } "
				+ ".article_author { font-size: 12px; } "
				+ "a { color: #269fb1; text-decoration: none; word-wrap: break-word; } "
				+ ".postTabs_titles { display: none; } "
				+ ".wp-caption img {width: 100%; } "
				+ ".place {font-size:14px; font-weight: bold;}"
				+ "</style><base href='http://portal.example'/>" + item.getTitle();

		// The encoding argument makes the WebView read the string as UTF-8.
		wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			
		// A new WebView is built on every getView call, even for recycled rows.
		return newLayout;
	}
	
	
	public class ViewHolder{
		LinearLayout linearLayout;
	}
	
	/**
	 * Replaces the items and refreshes the list
	 * 
	 * @param items
	 *            items list
	 */
	public synchronized void resetWithNewItems(ArrayList<Item> items) {
		this.listItems = items;
		notifyDataSetChanged();
	}
	
}
