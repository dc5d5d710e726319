package com.syrerix.mfcalendarview;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class color {
		public static final int blue = 0x7f080000;
	}
	public static final class drawable {
		public static final int dot = 0x7f020054;
		public static final int ic_launcher = 0x7f02005b;
		public static final int calendar_top = 0x7f02003a;
		public static final int calendar_arrow_right = 0x7f020037;
		public static final int calendarback = 0x7f02003b;
		public static final int list_item_background = 0x7f020061;
		public static final int calendar_cel_selectl = 0x7f020038;
		public static final int calendar_arrow_left = 0x7f020036;
		public static final int calendar_cell = 0x7f020039;
	}
	public static final class id {
		public static final int previous = 0x7f0c0084;
		public static final int next = 0x7f0c0085;
		public static final int date = 0x7f0c005a;
		public static final int title = 0x7f0c002a;
		public static final int gridview = 0x7f0c0086;
		public static final int scrollView1 = 0x7f0c0082;
		public static final int date_icon = 0x7f0c005b;
		public static final int header = 0x7f0c0083;
	}
	public static final class layout {
		public static final int calendar_item = 0x7f030021;
		public static final int mf_calendarview = 0x7f030031;
	}
	public static final class string {
		public static final int app_name = 0x7f060000;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070001;
	}
}
