// Stand-in for the MFCalendarView library's listener (the library is not served).
package com.syrerix;

public interface onMFCalendarViewListener {

	/** month is 1 to 12. */
	void onDisplayedMonthChanged(int month, int year, String monthStr);

	/** date is yyyy-MM-dd. */
	void onDateChanged(String date);
}
