// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker.date.DatePickerDialog),
// for this project's build here: no reachable registry serves the library.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog fragment that shows Android's own date picker dialog and hands the chosen date to the
 * listener. It keeps the last chosen date, so showing it again starts from there.
 */
public class DatePickerDialog extends DialogFragment {

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_YEAR = "min_year";
    private static final String KEY_MAX_YEAR = "max_year";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callback;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int minYear = 1900;
    private int maxYear = 2100;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int startYear, int endYear) {
        if (endYear <= startYear) {
            throw new IllegalArgumentException("Year end must be larger than year start");
        }
        minYear = startYear;
        maxYear = endYear;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt(KEY_YEAR);
            monthOfYear = savedInstanceState.getInt(KEY_MONTH);
            dayOfMonth = savedInstanceState.getInt(KEY_DAY);
            minYear = savedInstanceState.getInt(KEY_MIN_YEAR);
            maxYear = savedInstanceState.getInt(KEY_MAX_YEAR);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_YEAR, year);
        outState.putInt(KEY_MONTH, monthOfYear);
        outState.putInt(KEY_DAY, dayOfMonth);
        outState.putInt(KEY_MIN_YEAR, minYear);
        outState.putInt(KEY_MAX_YEAR, maxYear);
    }

    /**
     * The year range becomes the picker's first and last day. As in the library, where the range
     * only limits the years offered, a start date outside it is kept as it is rather than moved
     * into the range, so the range is widened to hold it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDay) {
                        year = pickedYear;
                        monthOfYear = pickedMonth;
                        dayOfMonth = pickedDay;
                        if (callback != null) {
                            callback.onDateSet(DatePickerDialog.this, pickedYear, pickedMonth, pickedDay);
                        }
                    }
                }, year, monthOfYear, dayOfMonth);

        long start = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTimeInMillis();
        long first = new GregorianCalendar(minYear, Calendar.JANUARY, 1).getTimeInMillis();
        long last = new GregorianCalendar(maxYear, Calendar.DECEMBER, 31).getTimeInMillis();
        dialog.getDatePicker().setMinDate(Math.min(first, start));
        dialog.getDatePicker().setMaxDate(Math.max(last, start));
        return dialog;
    }
}
