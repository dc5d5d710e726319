/*
 * Binds Item objects to rows with a thumbnail, a title and one extra text line that holds either a
 * formatted date or the article's creator. Callers supply data with resetWithNewItems, which
 * notifies the list. getView then reuses recycled rows through the ViewHolder in each row's tag,
 * loads the thumbnail with Picasso after encodedUrl encodes the URL's last segment, and fills the
 * text. The constructors fix showDate and isSearch: showDate picks date or creator, and isSearch
 * picks which Constants parser turns the raw date string into display text.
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
import com.obleno.inspira.utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class Adapter_ListConsultoriImage extends BaseAdapter {

	/**
	 * Static, so every instance shares it, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<Item> listItems;
	private Context context;
	private Activity activity;
	/**
	 * Holds SHOW_DATE_TRUE or SHOW_DATE_FALSE; only the one-argument constructor sets FALSE.
	 */
	private int showDate;
	/**
	 * Read only when showDate is SHOW_DATE_TRUE.
	 */
	private boolean isSearch;
	private static final String TAG = Adapter_ListConsultoriImage.class.getName();
	
	private static final int SHOW_DATE_FALSE = 0;
	private static final int SHOW_DATE_TRUE = 1;
	
	
	public Adapter_ListConsultoriImage(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		// With this setting the extra line shows the creator instead of the date.
		this.showDate = SHOW_DATE_FALSE;
		isSearch = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListConsultoriImage null");
		}
	}
	
	public Adapter_ListConsultoriImage(Activity activity, boolean showDate) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.showDate = SHOW_DATE_TRUE;
		isSearch = false;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListConsultoriImage null");
		}
	}
	
	public Adapter_ListConsultoriImage(Activity activity, boolean showDate, boolean isSearch) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.showDate = SHOW_DATE_TRUE;
		this.isSearch = isSearch;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListConsultoriImage null");
		}
	}
	
	@Override
	public int getCount() {
		// A null list, before resetWithNewItems is called, counts as zero rows.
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
		
		// Inflate and look up the views only for a fresh row; a recycled one already carries its
		// ViewHolder tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_image_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)vi.findViewById(R.id.imageview_image_row);
			viewHolder.tvTitle = (TextView)vi.findViewById(R.id.title_image_row);
			viewHolder.tvData = (TextView)vi.findViewById(R.id.data_image_row);
			vi.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) vi.getTag();
		Item item = (Item) getItem(position);
		
		// SET THE IMAGE
		String urlImage = item.getArticle().getImageUrl();
		
		// Null or empty URLs fall back to the launcher icon.
		if (urlImage != null && !urlImage.equals("")) {
			try {
				URLEncoder.encode(urlImage, "UTF-8");
				// Example: a URL ending in "/a b.png" has last segment "a b.png", which becomes
				// "a%20b.png" before loading; fit and centerCrop then scale the image to fill the
				// ImageView.
				urlImage = encodedUrl(urlImage);
				Picasso.with(context).load(urlImage).fit().centerCrop().into(viewHolder.imageView);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			Picasso.with(context).load(com.syrerix.mfcalendarview.R.drawable.ic_launcher).into(viewHolder.imageView);
		}
		
		// SET THE TITLE
		viewHolder.tvTitle.setText(item.getTitle());
		
		// Both branches write tvData, so a recycled row never keeps text from its previous item.
		if (showDate == SHOW_DATE_TRUE) {
			// SET THE DATE
			String date;
			// isSearch chooses the parser: search results go through parseStringToDateBuscar, and
			// other lists go through parseStringToDate.
			if (isSearch) 
				date = Constants.parseStringToDateBuscar(item.getArticle().getDate());
			else
				date = Constants.parseStringToDate(item.getArticle().getDate());
			viewHolder.tvData.setText(date);
		} else {
			// SET THE CREATOR
			viewHolder.tvData.setText((item.getArticle()).getCreator());
		}
		
		return vi;
	}
	
	/**
	 * Replaces the items and refreshes the list
	 * 
	 * @param items
	 *            items list
	 */
	public synchronized void resetWithNewItems(ArrayList<Item> items) {
		// The caller's list is kept by reference, not copied.
		this.listItems = items;
		notifyDataSetChanged();
	}
	
	private String encodedUrl(String url) {
		String newUrl = "";
		try {
			// URL-encode the last path segment of the url
			String last = Uri.parse(url).getLastPathSegment();
			// Plus signs from URLEncoder become %20, so spaces in a path segment are written the
			// way URLs expect there.
			String lastNew = URLEncoder.encode(last, "UTF-8").replace("+", "%20");
			// String.replace swaps every occurrence of the segment's text across the whole URL.
			newUrl = url.replace(last, lastNew);
			Log.i(TAG, newUrl);
		} catch (Exception e) {
			// On failure newUrl stays "", which is what the method returns.
			e.printStackTrace();
		}
		return newUrl;
	}
	
	public class ViewHolder{
		ImageView imageView;
		TextView tvTitle;
		TextView tvData;
	}
	
}
