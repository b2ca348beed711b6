// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker.time.TimePickerDialog),
// for this project's build here: no reachable registry serves the library.
package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * A dialog fragment that shows Android's own time picker dialog and hands the chosen time to the
 * listener. It keeps the last chosen time, so showing it again starts from there unless
 * setStartTime says otherwise.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR_VIEW = "is_24_hour_view";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setStartTime(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            hourOfDay = savedInstanceState.getInt(KEY_HOUR_OF_DAY);
            minute = savedInstanceState.getInt(KEY_MINUTE);
            is24HourMode = savedInstanceState.getBoolean(KEY_IS_24_HOUR_VIEW);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        outState.putInt(KEY_MINUTE, minute);
        outState.putBoolean(KEY_IS_24_HOUR_VIEW, is24HourMode);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener gets this new, never-shown layout; in the library it gets the radial picker
        // the time was picked on.
        final RadialPickerLayout pickerLayout = new RadialPickerLayout(getActivity(), null);
        // In this stub Android's own TimePickerDialog does the picking, where the library shows
        // its radial dial.
        return new android.app.TimePickerDialog(getActivity(),
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int pickedHourOfDay, int pickedMinute) {
                        hourOfDay = pickedHourOfDay;
                        minute = pickedMinute;
                        if (callback != null) {
                            callback.onTimeSet(pickerLayout, pickedHourOfDay, pickedMinute);
                        }
                    }
                }, hourOfDay, minute, is24HourMode);
    }
}
