// Stand-in for the MFCalendarView library (not served): a month grid with previous/next buttons.
// Days listed by setEvents (yyyy-MM-dd) are marked (activated, coloured); tapping a day reports it.
package com.syrerix;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MFCalendarView extends LinearLayout {

	private static final int MARKED_COLOR = Color.rgb(255, 183, 77);

	private final Calendar month = Calendar.getInstance();
	private final TextView title;
	private final LinearLayout grid;
	private ArrayList<String> events = new ArrayList<String>();
	private onMFCalendarViewListener listener;

	public MFCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(context);
		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		header.addView(monthButton("<", -1));
		header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		header.addView(monthButton(">", 1));
		addView(header);

		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		addView(grid);
		draw();
	}

	public void setOnCalendarViewListener(onMFCalendarViewListener listener) {
		this.listener = listener;
	}

	public void setEvents(ArrayList<String> events) {
		this.events = events;
		draw();
	}

	private Button monthButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, step);
				draw();
				if (listener != null) {
					listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR),
							new SimpleDateFormat("MMMM", Locale.getDefault()).format(month.getTime()));
				}
			}
		});
		return button;
	}

	private void draw() {
		title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
		grid.removeAllViews();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar day = (Calendar) month.clone();
		// Weeks start on Monday: step back to the Monday on or before the 1st.
		day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int i = 0; i < 7; i++) {
				TextView cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 12, 0, 12);
				if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					final String date = format.format(day.getTime());
					cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
					if (events.contains(date)) {
						cell.setActivated(true);
						cell.setBackgroundColor(MARKED_COLOR);
					}
					cell.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onDateChanged(date);
							}
						}
					});
				}
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			grid.addView(row);
		}
	}
}
