/*
 * Builds a fresh date picker and time picker each time showDialog runs, stacks them vertically in
 * an alert dialog, and turns a press of Set into one onSet call that carries the chosen moment
 * split into many fields. The 24-hour flag is read only while the dialog is built, so
 * set24HourFormat must be called before showDialog to take effect. Seconds and milliseconds of the
 * reported moment are always zero.
 */
package org.Ralberia.MAXPROMobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with a date picker and a time picker; Set reports the chosen moment to the listener,
 * Cancel reports that nothing was chosen.
 */
public class DateTimePicker {

	public interface ICustomDateTimeListener {
		/**
		 * The month number is one-based, hour12 runs from 1 to 12, sec is always 0 and AM_PM is
		 * "AM" or "PM"; month and weekday names use the default locale.
		 */
		public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName,
				String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

		public void onCancel();
	}

	private final Activity activity;
	private final ICustomDateTimeListener listener;
	private boolean is24HourView = false;

	public DateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void set24HourFormat(boolean is24HourFormat) {
		this.is24HourView = is24HourFormat;
	}

	public void showDialog(String title) {
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(is24HourView);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// getInstance starts at the current time, and set overwrites every field
						// down to the seconds but leaves the milliseconds of now, so the next line
						// clears them.
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// Calendar.HOUR is 0 at midnight and at noon, so 0 is shown as 12. For
						// example, 00:30 gives HOUR 0, hour12 12 and "AM", while 13:05 gives HOUR
						// 1, hour12 1 and "PM".
						int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
						// Calendar.MONTH is zero-based, so 1 is added for the month number:
						// December is 11 + 1 = 12.
						listener.onSet(calendar, calendar.getTime(), calendar.get(Calendar.YEAR),
								calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
								calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
								calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
								calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
								calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
								calendar.get(Calendar.HOUR_OF_DAY), hour12, calendar.get(Calendar.MINUTE), 0,
								calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.show();
	}
}
