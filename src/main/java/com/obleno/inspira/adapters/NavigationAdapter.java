/*
 * Fills the navigation drawer's RecyclerView: one header row from its own layout, then one row per
 * title with an optional icon. getItemViewType picks the layout in onCreateViewHolder, and
 * onBindViewHolder fills only the title rows. The header shifts every title row down by one
 * position.
 */
package com.obleno.inspira.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cat.vilaweb.fundrogertorne.inspira.R;

/**
 * Drawer rows: position 0 is the header, positions 1 to titles.length the sections, so a
 * position is a Constants.Sections *_DRAWER value.
 */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private String[] titles;
	private int[] icons;
	private Context context;

	public NavigationAdapter(String[] titles, int[] icons, Context context) {
		this.titles = titles;
		this.icons = icons;
		this.context = context;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.rowText);
			imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The header and the title rows inflate different layouts.
		int layout = viewType == TYPE_HEADER ? R.layout.navigation_header : R.layout.navigation_row;
		return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The header has nothing to bind. Title rows read index position - 1, so position 1 shows
		// titles[0].
		if (position == 0) {
			return;
		}
		holder.textView.setText(titles[position - 1]);
		// Icons are optional. When icons is set, it needs an entry for every title. When it is
		// null, each row keeps its layout's icon.
		if (icons != null) {
			holder.imageView.setImageResource(icons[position - 1]);
		}
	}

	@Override
	public int getItemCount() {
		// Adds one row for the header, so five titles give six rows.
		return titles.length + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}
}
