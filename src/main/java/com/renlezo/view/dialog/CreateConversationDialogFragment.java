/*
 * Shows an alert dialog with an info text and a message field, and hands the typed message back to
 * the hosting activity when OK is pressed. The caller puts string resource ids for the title and
 * info text into the argument bundle. onAttach casts the activity to CreateConversationListener,
 * and onCreateDialog inflates the layout and builds the dialog. The OK handler then returns the
 * whole argument bundle with the message, so the activity gets back everything it put in.
 */
package com.renlezo.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlezo.R;

public class CreateConversationDialogFragment extends DialogFragment {

    /**
     * Values meant for KEY_CONVERSATION_TYPE; this class never reads them, they only ride along in
     * the arguments returned to the listener.
     */
    public static final int TYPE_COMMENT_THREAD = 1;
    public static final int TYPE_CHAT_BY_LOCATION = 2;

    public static final String KEY_CONVERSATION_TYPE = "key-conversation-type";
    public static final String KEY_MOMENT_ID = "key-moment-id";
    /**
     * The info-text and title keys hold int string resource ids, not strings; the other keys are
     * only carried through.
     */
    public static final String KEY_INFO_TEXT = "key-info-text";
    public static final String KEY_DIALOG_TITLE = "key-dialog-title";

    public interface CreateConversationListener {
        public void onCreateConversation(Bundle arguments,
                                         String message);

    }

    private CreateConversationListener mListener;

    /**
     * The host activity must implement CreateConversationListener; otherwise attaching fails with
     * a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (CreateConversationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CreateConversationListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both ids are resolved with getString, so the arguments must hold valid resource ids
        // under these keys or this lookup fails.
        final String infoText = getString(getArguments().getInt(KEY_INFO_TEXT));
        final String dialogTitle = getString(getArguments().getInt(KEY_DIALOG_TITLE));
        // The inflated group is kept final so the OK handler can look up the message field in it
        // later.
        final ViewGroup viewGroupCreateConversation = (ViewGroup) getActivity().getLayoutInflater().inflate(
                R.layout.dialog_create_conversation, null);
        TextView viewInfoText = (TextView) viewGroupCreateConversation.findViewById(R.id.tv_info_text);
        viewInfoText.setText(infoText);
        AlertDialog.Builder createConversationAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        createConversationAlertDialogBuilder.setView(viewGroupCreateConversation);
        createConversationAlertDialogBuilder.setTitle(dialogTitle);
        // The platform closes the dialog after this handler runs, so an empty message is still
        // delivered.
        createConversationAlertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditText viewMessageText = (EditText) viewGroupCreateConversation.findViewById(R.id.et_message_text);
                        assert viewMessageText.getText() != null;
                        // The original arguments go back unchanged, so the listener can tell
                        // conversation types apart by its own keys.
                        mListener.onCreateConversation(getArguments(), viewMessageText.getText().toString());
                    }
                });
        return createConversationAlertDialogBuilder.create();
    }
}
