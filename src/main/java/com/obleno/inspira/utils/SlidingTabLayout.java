/*
 * Shows a ViewPager's page titles as a scrollable row of tabs inside one TabStrip, a horizontal
 * LinearLayout. setViewPager builds one TextView per page, and a tap moves the pager to that page.
 * The pager's scroll callbacks then feed position and offset back to the strip. The strip marks
 * the selected tab and draws an indicator that slides between tabs. setDistributeEvenly only takes
 * effect if called before setViewPager. No indicator is drawn until a colorizer is set.
 */
package com.obleno.inspira.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, a tap selects that page and the indicator
 * under the tabs follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	public interface TabColorizer {
		/**
		 * Called on each draw with the selected tab's index, to color the indicator.
		 */
		int getIndicatorColor(int position);
	}

	private final TabStrip tabStrip;
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the viewport's width, which lets weighted tabs share the full
		// width.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.colorizer = tabColorizer;
		// Redraws at once, so the new colors show without waiting for a scroll.
		tabStrip.invalidate();
	}

	public void setViewPager(final ViewPager viewPager) {
		// Drops the tabs from any earlier call before building them for this pager.
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// 12 dp in pixels, used on all four sides of each tab; at density 2.0 that is 24 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			if (distributeEvenly) {
				// Zero width with weight 1 gives every tab an equal share of the strip.
				tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			} else {
				tabStrip.addView(tab);
			}
		}
		// Syncs the strip with the pager's current page before any scroll event arrives.
		tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabStrip.onPageScrolled(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// Clears the offset once a page settles, for example after a tab tap, so the
				// indicator rests fully under that tab.
				tabStrip.onPageScrolled(position, 0f);
			}
		});
	}

	/**
	 * Draws the indicator under the selected tab, sliding towards the next one while the pager
	 * scrolls.
	 */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		/**
		 * Indicator height, 3 dp converted to pixels.
		 */
		private final int thickness;
		private TabColorizer colorizer;
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout skips onDraw by default; this turns drawing back on so the indicator
			// shows.
			setWillNotDraw(false);
			thickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				// Only the tab at position is marked selected, so its state-dependent drawables
				// and colors can change.
				getChildAt(i).setSelected(i == position);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Without tabs or a colorizer, nothing is drawn.
			if (getChildCount() == 0 || colorizer == null) {
				return;
			}
			View selected = getChildAt(selectedPosition);
			float left = selected.getLeft();
			float right = selected.getRight();
			// Moves both edges toward the next tab by the scroll fraction. For left 0, right 100,
			// a next tab at 100 to 250 and offset 0.5, the indicator spans 50 to 175. The last tab
			// has no next tab, so the indicator stays put.
			if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
				View next = getChildAt(selectedPosition + 1);
				left += selectionOffset * (next.getLeft() - left);
				right += selectionOffset * (next.getRight() - right);
			}
			// The color follows the selected index and is not blended during a slide.
			paint.setColor(colorizer.getIndicatorColor(selectedPosition));
			// A band of thickness pixels along the strip's bottom edge.
			canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
		}
	}
}
