// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker.time.RadialPickerLayout),
// for this project's build here: no reachable registry serves the library.
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a time is picked on. Here Android's own time picker does the picking, so this is only
 * the view handed to OnTimeSetListener.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
