/*
 * Shows an array of strings as single-line text rows in an Android list. resetWithNewItems swaps
 * the array and notifies the list, which then calls getCount and getView. getView reuses recycled
 * rows through the ViewHolder kept in each row's tag and writes the string at that position into
 * its one TextView.
 */
package com.obleno.inspira.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

public class Adapter_ListActivitats extends BaseAdapter {

	private String[] listString;
	/**
	 * Static, so all instances share one inflater, and each construction replaces it.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	private Activity activity;
	private static final String TAG = Adapter_ListActivitats.class.getName();
	
	
	public Adapter_ListActivitats(Activity activity) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (inflater == null) {
			Log.e(TAG, "INFLATER Adapter_ListActivitats null");
		}
	}
	
	@Override
	public int getCount() {
		// A null array, before resetWithNewItems is called, counts as an empty list.
		return listString == null ? 0 : listString.length;
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds or null check, so it holds only for positions below getCount.
		return listString[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only a fresh row needs inflating and view lookup; a recycled one already holds its
		// ViewHolder tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.layout_single_row, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView)vi.findViewById(R.id.textview_single_row);
			vi.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) vi.getTag();
		String title = (String) getItem(position);
		
		viewHolder.tvTitle.setText(title);
		
		return vi;
	}
	
	/**
	 * Replaces the strings and refreshes the list
	 * 
	 * @param strings
	 *            strings list
	 */
	public synchronized void resetWithNewItems(String[] strings) {
		// Holds the caller's array by reference; notifyDataSetChanged makes the list redraw from
		// it.
		this.listString = strings;
		notifyDataSetChanged();
	}
	
	
	public class ViewHolder{
		TextView tvTitle;
	}
	
}
