/*
 * Dialog form for editing a moment filter: handles, tags, an after/before date range, public and
 * own flags, and permission groups. An argument chooses whether the timeline or the map filter is
 * edited. onCreate reads the type, and onCreateDialog then pulls that filter from the warehouse,
 * binds the widgets and fills them from it. After that, every widget change mutates the shared
 * mMomentFilter in place and posts FilterSet on the bus. OK writes the filter back and posts
 * FilterSubmit, and Reset asks the warehouse to reset and posts FilterReset. onDestroyView
 * releases the suggestion cursors.
 */
package com.renlezo.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Switch;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.google.common.base.Joiner;
import com.renlezo.Formats;
import com.renlezo.R;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.MomentFilter;
import com.renlezo.model.PermissionGroup;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MomentFilterDialogFragment extends DialogFragment {


    /**
     * The delimiter displays lists, for example ["ann","bob"] becomes "ann, bob". The regex splits
     * typed text at commas with any surrounding spaces, so "ann , bob,cy" gives [ann, bob, cy].
     * String.split drops trailing empty pieces, so "ann, " gives just [ann]. Spaces before the
     * first item are not removed.
     */
    private static final String JOINER_ATOM_DELIMITER = ", ";
    private static final String REGEX_SPLITTER = " *, *";
    @InjectView(R.id.et_handle)
    MultiAutoCompleteTextView viewHandles;

    @InjectView(R.id.et_tags)
    MultiAutoCompleteTextView viewTags;

    @InjectView(R.id.b_date_after)
    Button viewAfterButton;

    @InjectView(R.id.b_date_before)
    Button viewBeforeButton;

    @InjectView(R.id.s_public)
    Switch viewPublicSwitch;

    @InjectView(R.id.toggle_mine)
    ToggleButton myOwnMomentsToggleButton;

    @InjectView(R.id.ll_permission_groups_container)
    LinearLayout viewPermissionGroupsContainer;

    /**
     * Obtained by pullFilter and mutated by every listener below; the same reference is posted in
     * each bus event and pushed back on submit.
     */
    private MomentFilter mMomentFilter;

    public static final String TAG_FILTER_DIALOG_FRAGMENT = "filter-dialog-fragment-tag";
    public static final String KEY_FILTER_TYPE = "filter-dialog-type-key";

    /**
     * Selects which warehouse filter pullFilter, pushFilter and resetFilter touch; a value
     * matching neither case makes those switches do nothing.
     */
    public static final int TYPE_TIMELINE = 0;
    public static final int TYPE_MAP = 1;

    private int mFilterType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the dialog edits the timeline filter; getInt also yields 0, which
        // equals TYPE_TIMELINE, when the key is absent.
        mFilterType = getArguments() != null ? getArguments().getInt(KEY_FILTER_TYPE) : TYPE_TIMELINE;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must run first, because everything below reads mMomentFilter to fill the form and attach
        // listeners.
        pullFilter();

        // construct view layout
        ViewGroup viewGroupFilterForm = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_filter_form,null);
        // Fills the @InjectView fields and wires the @OnClick date handlers; the field uses below
        // depend on this call.
        ButterKnife.inject(this, viewGroupFilterForm);

        // set up alert with title and buttons
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        int titleId;
        if (mFilterType == TYPE_TIMELINE) {
            titleId = R.string.dialog_title_filter_form;
        } else {
            titleId = R.string.dialog_title_map_filter_form;
        }
        // The neutral button runs a reset instead of a submit, so there are two ways to leave the
        // dialog that change the warehouse. Cancelling leaves the warehouse untouched, although
        // FilterSet events may already have been posted.
        dialogBuilder.setTitle(titleId).setView(viewGroupFilterForm)
                .setPositiveButton(android.R.string.ok, new OnClickSubmitListener())
                .setNeutralButton(R.string.button_label_reset, new OnClickResetListener());
        AlertDialog momentFilterDialog = dialogBuilder.create();

        // FILL IN THE FORM WITH THE CURRENT FILTERS
        // populate the various buttons / views etc with the current filter settings
        // show filter form with previous fields filled in
        if (mMomentFilter.isHandlesSet()) {
            String handlePrettyListString = Joiner.on(JOINER_ATOM_DELIMITER).join(mMomentFilter.getHandles());
            // The text is set before the TextWatcher is added below, so filling in the saved
            // handles posts no FilterSet.
            viewHandles.setText(handlePrettyListString);
        }



        // set up friends list autocomplete results filter / converter
        Cursor cursorAutocompleteSource = Warehouse.getInstance().getFriendWarehouse().getFriendsCursor(null);
        // Each dropdown row shows the cursor's "handle" column in text1; toViews is reused for the
        // tag adapter.
        String[] fromColumns = { "handle" };
        int[] toViews = { android.R.id.text1 };
        SimpleCursorAdapter adapterAllFriends = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cursorAutocompleteSource, fromColumns, toViews, 0);
        // Supplies the text that is inserted when a suggestion is picked. The CommaTokenizer then
        // appends ", " after it.
        adapterAllFriends.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("handle"));
            }
        });
        // Called on each filtering pass with the current token as the constraint; the returned
        // cursor replaces the adapter's cursor.
        adapterAllFriends.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return Warehouse.getInstance().getFriendWarehouse().getFriendsCursor(constraint);
            }
        });
        viewHandles.setAdapter(adapterAllFriends);
        // The tokenizer limits completion to the text after the last comma, which allows several
        // handles in one field.
        viewHandles.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        viewHandles.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // Every edit posts an event. For example, after picking "bob" the text "ann,
                    // bob, " splits to [ann, bob].
                    mMomentFilter.setHandles(new ArrayList<>(Arrays.asList(s.toString().split(REGEX_SPLITTER))));
                    BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
                } else {
                    // Clearing the field stores an empty list instead of keeping the previous
                    // handles.
                    mMomentFilter.setHandles(new ArrayList<String>());
                    BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));

                }
            }
        });

        // Tags

        // set up tags list autocomplete results filter / converter
        if (mMomentFilter.isTagsSet()) {
            String tagPrettyListString = Joiner.on(JOINER_ATOM_DELIMITER).join(mMomentFilter.getTags());
            // As with handles, this text is set before the watcher is attached, so it posts
            // nothing.
            viewTags.setText(tagPrettyListString);
        }
        Cursor cursorAutocompleteSourceTags = Warehouse.getInstance().getTagWarehouse().getTagsCursor(null);
        // Tag suggestions are read from the "value" column.
        String[] fromColumnsTags = { "value" };
        SimpleCursorAdapter adapterAllTags = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cursorAutocompleteSourceTags, fromColumnsTags, toViews, 0);
        adapterAllTags.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        });
        adapterAllTags.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return Warehouse.getInstance().getTagWarehouse().getTagsCursor(constraint);
            }
        });
        viewTags.setAdapter(adapterAllTags);
        viewTags.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        viewTags.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // Same split rule as for handles: "red , blue, " becomes [red, blue], and each
                    // edit posts FilterSet.
                    mMomentFilter.setTags(new ArrayList<>(Arrays.asList(s.toString().split(REGEX_SPLITTER))));
                    BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
                } else {
                    mMomentFilter.setTags(new ArrayList<String>());
                    BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
                }
            }
        });

        // Set date labels
        if (mMomentFilter.isAfterSet()) {
            // When a date is not set, the button keeps its label from the layout.
            viewAfterButton.setText(Formats.localDateFormat.format(mMomentFilter.getAfter().getTime()));
        }
        if (mMomentFilter.isBeforeSet()) {
            viewBeforeButton.setText(Formats.localDateFormat.format(mMomentFilter.getBefore().getTime()));
        }
        // The state is set before the listener is attached, so the initial state posts no event;
        // the toggle below follows the same order.
        viewPublicSwitch.setChecked(mMomentFilter.getPublicFlag());
        viewPublicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mMomentFilter.setPublicFlag(isChecked);
                BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
            }
        });
        myOwnMomentsToggleButton.setChecked(mMomentFilter.getOwnFlag());
        myOwnMomentsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mMomentFilter.setOwnFlag(isChecked);
                BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
            }
        });

        // populate permission groups
        PermissionGroup.List groups = Warehouse.getInstance().getPermissionWarehouse().getGroups();

        // create the user's permission groups, and check for possible checks
        // The form is not laid out yet, so the Mine toggle's height is measured here.
        myOwnMomentsToggleButton.measure(0, 0);
        // Adds one toggle per permission group, showing the group name in both states.
        for (PermissionGroup permissionGroup : groups) {
            ToggleButton toggleButton = new ToggleButton(getActivity());
            // Zeroing the minimum sizes lets setHeight apply the Mine toggle's measured height
            // even when that height is below the default minimum.
            toggleButton.setMinimumWidth(0);
            toggleButton.setMinimumHeight(0);
            toggleButton.setHeight(myOwnMomentsToggleButton.getMeasuredHeight());
            toggleButton.setTextOn(permissionGroup.getGroup());
            toggleButton.setTextOff(permissionGroup.getGroup());
            // The tag carries the group so the listener can tell which group changed.
            toggleButton.setTag(permissionGroup);
            toggleButton.setChecked(true);  // get check state from filter
            // The check state is set before the listener is attached, so building the row posts
            // nothing. The filter is checked by group id, while add and remove below receive the
            // whole PermissionGroup.
            if (!mMomentFilter.getPermissionGroups().contains(permissionGroup.getId())) {
                toggleButton.setChecked(false);
            }
            // Every toggle gets weight 1.0, so the toggles share the container's spare space
            // equally.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            toggleButton.setLayoutParams(lp);
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked) {
                        mMomentFilter.addPermissionGroup((PermissionGroup) compoundButton.getTag());
                        BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
                    } else {
                        mMomentFilter.removePermissionGroup((PermissionGroup) compoundButton.getTag());
                        BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
                    }

                }
            });
            viewPermissionGroupsContainer.addView(toggleButton);
        }


        return momentFilterDialog;
    }

    @Override
    public void onDestroyView() {
        // The casts rely on the SimpleCursorAdapters that onCreateDialog installed on both fields.
        super.onDestroyView();
        // Closes the suggestions' cursors with the form.
        ((SimpleCursorAdapter) viewHandles.getAdapter()).changeCursor(null);
        ((SimpleCursorAdapter) viewTags.getAdapter()).changeCursor(null);
    }

    /**
     * Loads the filter for mFilterType; with an unmatched type mMomentFilter keeps its earlier
     * value.
     */
    private void pullFilter() {
        switch (mFilterType) {
            case TYPE_TIMELINE:
                mMomentFilter = Warehouse.getInstance().getMomentWarehouse().getTimelineFilter();
                break;
            case TYPE_MAP:
                mMomentFilter = Warehouse.getInstance().getMomentWarehouse().getMapFilter();
                break;
        }
    }

    /**
     * Runs when OK is pressed: it stores the edited filter for the current type, then posts
     * FilterSubmit.
     */
    private void pushFilter() {
        switch (mFilterType) {
            case TYPE_TIMELINE:
                Warehouse.getInstance().getMomentWarehouse().setTimelineFilter(mMomentFilter);
                break;
            case TYPE_MAP:
                Warehouse.getInstance().getMomentWarehouse().setMapFilter(mMomentFilter);
                break;
        }
        BusProvider.getInstance().post(new BusEvents.FilterSubmit(mMomentFilter));
    }

    /**
     * Reset is done by the warehouse. The event carries this dialog's mMomentFilter reference,
     * which this method does not reassign.
     */
    private void resetFilter() {
        switch (mFilterType) {
            case TYPE_TIMELINE:
                Warehouse.getInstance().getMomentWarehouse().resetTimelineFilter();
                break;
            case TYPE_MAP:
                Warehouse.getInstance().getMomentWarehouse().resetMapFilter();
                break;
        }


        BusProvider.getInstance().post(new BusEvents.FilterReset(mMomentFilter));
    }

    @OnClick(R.id.b_date_after)
    public void onAfterDateClick() {
        // The picker opens on the current after date. On selection a GregorianCalendar is built at
        // 00:00 in the default time zone. The month arrives zero-based, as in Calendar.MONTH, so
        // it is passed straight through. The button label is then refreshed and FilterSet is
        // posted.
        DatePickerDialog afterDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                mMomentFilter.setAfter(new GregorianCalendar(year, month, day));
                viewAfterButton.setText(Formats.localDateFormat.format(mMomentFilter.getAfter().getTime()));
                BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
            }
        }
                , mMomentFilter.getAfter().get(Calendar.YEAR), mMomentFilter.getAfter().get(Calendar.MONTH), mMomentFilter.getAfter().get(Calendar.DAY_OF_MONTH));
        // This DatePickerDialog is shown through the activity's framework FragmentManager, not the
        // support one.
        afterDatePicker.show(getActivity().getFragmentManager(), "after-date");

    }

    @OnClick(R.id.b_date_before)
    public void onBeforeDateClick() {
        // Mirrors onAfterDateClick for the before date, keeping the same midnight and zero-based
        // month handling.
        DatePickerDialog beforeDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                mMomentFilter.setBefore(new GregorianCalendar(year, month, day));
                viewBeforeButton.setText(Formats.localDateFormat.format(mMomentFilter.getBefore().getTime()));
                BusProvider.getInstance().post(new BusEvents.FilterSet(mMomentFilter));
            }
        }
                , mMomentFilter.getBefore().get(Calendar.YEAR), mMomentFilter.getBefore().get(Calendar.MONTH), mMomentFilter.getBefore().get(Calendar.DAY_OF_MONTH));
        beforeDatePicker.show(getActivity().getFragmentManager(), "before-date");
    }


    /**
     * An inner class rather than a static one, because it calls the enclosing fragment's
     * pushFilter.
     */
    class OnClickSubmitListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            pushFilter();
        }
    }

    class OnClickResetListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            resetFilter();
        }
    }
}
