/*
 * Lets the user add a friend by handle or change an existing friend's permission group. The two
 * newInstance factories store a DialogType, a title and, for editing, a friend id in the
 * arguments. onCreateDialog first runs unpackArguments, then fills a spinner from the Warehouse's
 * permission groups. OK is checked in an onShow handler, which closes the dialog only on valid
 * input and then calls onAddFriend or onUpdateFriend on the host activity. The groups list is read
 * once, when the fragment object is constructed, and spinner positions index straight into it.
 */
package com.renlezo.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renlezo.R;
import com.renlezo.model.Friend;
import com.renlezo.model.PermissionGroup;
import com.renlezo.warehouse.Warehouse;

import java.util.ArrayList;

public class FriendshipDialog extends DialogFragment {
    public static final String TAG = "FriendshipDialog";
    public static final String KEY_DIALOG_TITLE = TAG + ":" + "DialogTitle";
    public static final String KEY_FRIEND_ID = TAG + ":" + "FriendId";
    private static final String KEY_DIALOG_TYPE = TAG + ":" + "DialogType";
    /**
     * These fields are assigned again from the inflated layout in onCreateDialog, so they point at
     * this dialog's views.
     */
    @InjectView(R.id.s_permission_groups)
    Spinner viewPermissionGroupSpinner;
    @InjectView(R.id.et_handle)
    EditText viewHandle;
    private String mHandle;
    private String mTitle;
    private Listener mListener;
    private PermissionGroup mSelectedPermissionGroup;
    private DialogType mType;
    /**
     * Fetched from the Warehouse singleton at construction time; groups added later do not show
     * until a new instance is made.
     */
    private final PermissionGroup.List mPermissionGroups =
            Warehouse.getInstance().getPermissionWarehouse().getGroups();
    private ArrayList<CharSequence> mPermissionGroupsAsStrings =
            new ArrayList<>();
    private ArrayAdapter<CharSequence> mSpinnerAdapter;
    private Friend mFriend;

    /**
     * Create mode stores only the type and the title, so mFriend stays null and the handle field
     * stays editable.
     */
    public static FriendshipDialog newInstance(final Context context) {
        FriendshipDialog friendshipDialog = new FriendshipDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_DIALOG_TYPE, DialogType.CREATE);
        arguments.putString(KEY_DIALOG_TITLE, context.getString(R.string.dialog_add_friendship));
        friendshipDialog.setArguments(arguments);
        return friendshipDialog;
    }

    /**
     * Edit mode stores the friend's id rather than the object; unpackArguments looks the friend up
     * again in the Warehouse.
     */
    public static FriendshipDialog newInstance(final Context context,
                                               Friend friend) {
        FriendshipDialog friendshipDialog = new FriendshipDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_DIALOG_TYPE, DialogType.EDIT);
        arguments.putString(KEY_DIALOG_TITLE, context.getString(R.string.dialog_edit_friendship));
        arguments.putLong(KEY_FRIEND_ID, friend.getId());
        friendshipDialog.setArguments(arguments);
        return friendshipDialog;
    }

    /**
     * The host activity must implement Listener, or attaching throws a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AddFriendDialogFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This must run before the spinner loop, because the loop reads mFriend to find the
        // current group.
        unpackArguments();
        ViewGroup viewGroupAddFriend = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_add_friend_dialog, null);
        ButterKnife.inject(getActivity(), viewGroupAddFriend);
        // Explicit lookups make sure both fields refer to views in this inflated layout.
        viewHandle = (EditText) viewGroupAddFriend.findViewById(R.id.et_handle);
        viewPermissionGroupSpinner = (Spinner) viewGroupAddFriend.findViewById(R.id.s_permission_groups);
        int index = 0;
        int friendshipIndex = 0;
        // The string list is built in the same order as mPermissionGroups, so a spinner position
        // is also an index into mPermissionGroups. If the friend's group is not found, the
        // selection stays at 0. A second showing starts the list afresh.
        mPermissionGroupsAsStrings.clear();
        for (PermissionGroup pg : mPermissionGroups) {
            mPermissionGroupsAsStrings.add(pg.getGroup());
            if (mFriend != null) {
                // Example: groups with ids 3, 7 and 9 and a friendship id of 7 give
                // friendshipIndex 1, so the second group is preselected.
                if (pg.getId().equals(mFriend.getFriendship_id())) {
                    friendshipIndex = index;
                }
            }
            index++;
        }
        mSpinnerAdapter =
                new ArrayAdapter<CharSequence>(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        mPermissionGroupsAsStrings);
        viewPermissionGroupSpinner.setAdapter(mSpinnerAdapter);
        // In edit mode the handle is shown but locked, so only the permission group can change.
        if (DialogType.EDIT.equals(mType)) {
            viewHandle.setText(mFriend.getHandle());
            viewHandle.setEnabled(false);
            viewHandle.setFocusable(false);
            viewPermissionGroupSpinner.setSelection(friendshipIndex);
        }
        viewPermissionGroupSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parent,
                                               final View view,
                                               final int position,
                                               final long id) {
                        // This is the only place mSelectedPermissionGroup is set, so OK is refused
                        // until the spinner has reported a selection.
                        mSelectedPermissionGroup = (mPermissionGroups.get(position));
                    }

                    @Override
                    public void onNothingSelected(final AdapterView<?> parent) {
                    }
                });

        // The OK button gets a null listener here; its real handler is attached in onShow so that
        // failed checks can keep the dialog open.
        final AlertDialog addFriendAlertDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle(mTitle)
                        .setView(viewGroupAddFriend)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
        addFriendAlertDialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        // getButton returns the button only after the dialog is shown, hence the
                        // null check inside onShow.
                        Button bPositive = addFriendAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (bPositive != null) {
                            bPositive.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {
                                            mHandle = viewHandle.getText().toString();
                                            // Checks run in order: an empty handle is reported
                                            // first, then a missing group; either way the dialog
                                            // stays up.
                                            if (mHandle.isEmpty()) {
                                                Toast.makeText(getActivity(), "You need to enter friend's handle.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (mSelectedPermissionGroup == null) {
                                                    Toast.makeText(getActivity(), "You need to select a relationship", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // The dialog closes before the callback, and the
                                                    // switch calls exactly one of the two listener
                                                    // methods for EDIT or CREATE.
                                                    dismiss();
                                                    switch (mType) {
                                                        case EDIT:
                                                            // Edit passes the Friend looked up from the
                                                            // Warehouse; the handle text is not used in this
                                                            // case.
                                                            mListener.onUpdateFriend(mFriend, mSelectedPermissionGroup);
                                                            break;
                                                        case CREATE:
                                                            mListener.onAddFriend(mHandle, mSelectedPermissionGroup);
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
        return addFriendAlertDialog;

    }

    private void unpackArguments() {
        Bundle arguments = getArguments();
        mType = (DialogType) arguments.getSerializable(KEY_DIALOG_TYPE);
        // Only EDIT and CREATE set fields here; for any other type mTitle and mFriend stay null.
        switch (mType) {
            case EDIT:
                mTitle = arguments.getString(KEY_DIALOG_TITLE);
                // getLong returns 0 when the key is absent, and the Warehouse lookup then receives
                // that 0.
                Long friendId = getArguments().getLong(KEY_FRIEND_ID);
                mFriend = Warehouse.getInstance().getFriendWarehouse().getFriend(friendId);
                break;
            case CREATE:
                mTitle = arguments.getString(KEY_DIALOG_TITLE);
                break;
        }
    }

    public static enum DialogType {
        CREATE, EDIT, CONFIRM
    }

    public static interface Listener {
        void onUpdateFriend(Friend friend,
                            PermissionGroup permissionGroup);

        void onAddFriend(String handle,
                         PermissionGroup group);

    }
}
