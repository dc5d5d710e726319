/*
 * Binds a list of Item objects to rows showing an image, a title, a description and an optional
 * date, for an Android list view. Callers hand over data through resetWithNewItems, which triggers
 * notifyDataSetChanged; the list then calls getCount and getView. getView reuses recycled rows
 * through the ViewHolder stored in each row's tag. Image URLs pass through encodedUrl before
 * Picasso loads them, and an empty result selects the launcher icon instead. The showDate flag,
 * fixed at construction, decides whether the date text is filled or cleared.
 */
package com.obleno.inspira.adapters;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

import com.obleno.inspira.data.Item;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

public class Adapter_ListActividadesImage extends BaseAdapter {

	/**
	 * Static, so every instance shares one inflater, and each constructor overwrites it with the
	 * one from its application context.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<Item> listItems;
	private Context context;
	private Activity activity;
	private static final String TAG = Adapter_ListActividadesImage.class.getName();
	
	private static final int SHOW_DATE_FALSE = 0;
	private static final int SHOW_DATE_TRUE = 1;
	/**
	 * Defaults to showing the date; only the two-argument constructor can switch it off.
	 */
	private int showDate = SHOW_DATE_TRUE;
	
	
	public Adapter_ListActividadesImage(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListActividadesImage null");
		}
	}
	
	public Adapter_ListActividadesImage(Activity activity, boolean showDate) {
		this.showDate = showDate ? SHOW_DATE_TRUE : SHOW_DATE_FALSE;
		this.context = activity.getApplicationContext();
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListActividadesImage null");
		}
	}
	
	@Override
	public int getCount() {
		// The list stays null until resetWithNewItems is called, and a null list counts as zero
		// rows.
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever resetWithNewItems swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		// A recycled row already carries its ViewHolder tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_image_row_actividades, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)vi.findViewById(R.id.imageview_image_row);
			viewHolder.tvTitle = (TextView)vi.findViewById(R.id.title_image_row);
			viewHolder.tvDetail = (TextView)vi.findViewById(R.id.detail_image_row);
			viewHolder.tvData = (TextView)vi.findViewById(R.id.date_image_row);
			vi.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) vi.getTag();
		Item item = (Item) getItem(position);
		
		// SET THE IMAGE
		String urlImage = item.getArticle().getImageUrl();
		// A URL whose encoding throws comes back as the empty string, so it also takes the
		// launcher icon branch below.
		urlImage = encodedUrl(urlImage);
		// fit scales the downloaded image to the ImageView's measured size, and centerCrop fills
		// the view by cropping the overflow.
		if (urlImage != null && !urlImage.equals(""))
			Picasso.with(context).load(urlImage).fit().centerCrop().into(viewHolder.imageView);
		else
			Picasso.with(context).load(com.syrerix.mfcalendarview.R.drawable.ic_launcher).into(viewHolder.imageView);
		
		// SET THE TITLE
		viewHolder.tvTitle.setText(item.getTitle());
		
		viewHolder.tvDetail.setText(item.getArticle().getDescription());
		// Setting an empty string, rather than skipping the call, clears a date left on a recycled
		// row.
		viewHolder.tvData.setText(showDate == SHOW_DATE_TRUE ? item.getArticle().getDate() : "");
		
		return vi;
	}
	
	/**
	 * Replaces the items and refreshes the list
	 * 
	 * @param items
	 *            items list
	 */
	public synchronized void resetWithNewItems(ArrayList<Item> items) {
		// The adapter keeps the caller's list itself, not a copy; the notify call makes the list
		// view query getCount and getView again.
		this.listItems = items;
		notifyDataSetChanged();
	}
	
	private String encodedUrl(String url) {
		String newUrl = "";
		try {
			// URL-encode the last path segment of the url
			String last = Uri.parse(url).getLastPathSegment();
			// Example: for a URL ending in "/img/my photo.jpg", the last segment "my photo.jpg"
			// encodes to "my+photo.jpg", and the replace turns it into "my%20photo.jpg", because a
			// path uses %20 rather than the form-style plus for a space.
			String lastNew = URLEncoder.encode(last, "UTF-8").replace("+", "%20");
			// String.replace swaps every occurrence of the segment's text in the whole URL, not
			// only the final one.
			newUrl = url.replace(last, lastNew);
			Log.i(TAG, newUrl);
		} catch (Exception e) {
			// Any failure leaves newUrl as "", so the method returns the empty string instead of
			// throwing.
			e.printStackTrace();
		}
		return newUrl;
	}
	
	public class ViewHolder{
		ImageView imageView;
		TextView tvTitle;
		TextView tvData;
		TextView tvDetail;
	}
	
}
