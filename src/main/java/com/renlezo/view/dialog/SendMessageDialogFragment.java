/*
 * Dialog for composing a message, either to a handle or inside an existing conversation. The host
 * activity must implement SendMessageDialogFragmentListener, which onAttach checks. Arguments
 * supply the recipient handle and an optional conversation id, and the id decides whether the
 * recipient row is shown and which listener method OK calls.
 */
package com.renlezo.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renlezo.R;

public class SendMessageDialogFragment extends DialogFragment {

    /**
     * The host activity, cast in onAttach; the OK button calls it.
     */
    private SendMessageDialogFragmentListener mListener;

    private EditText viewToHandle;
    private EditText viewMessageText;
    private String mToHandle;
    private Long mConversationId;

    /**
     * Sentinel meaning no conversation, so the message goes to the handle.
     */
    public static final Long DEFAULT_CONVERSATION_ID_VALUE = -1L;

    public static final String DEFAULT_TO_HANDLE_VALUE = "";
    public static final String DEFAULT_MESSAGE_TEXT_VALUE = "";

    public static final String KEY_TO_HANDLE = "to-handle";
    public static final String KEY_CONVERSATION_ID = "conversation-id";
    public static final String KEY_MESSAGE_TEXT = "message-text";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // hook up to event listeners
        try {
            // A failed cast is rethrown with a message naming the activity, so a host that is not
            // set up fails as soon as it attaches.
            mListener = (SendMessageDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SendMessageDialogFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // put any passed arguments in the fragment
        mToHandle = getArguments().getString(KEY_TO_HANDLE, DEFAULT_TO_HANDLE_VALUE); // handler name, etc
        mConversationId = getArguments().getLong(KEY_CONVERSATION_ID, DEFAULT_CONVERSATION_ID_VALUE); // conversation id: if this is set, we save based on this instead of handle

        // construct view layout
        ViewGroup viewGroupSendMessage = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_send_message, null);
        viewToHandle = (EditText)viewGroupSendMessage.findViewById(R.id.et_to_handle);
        viewToHandle.setText(mToHandle);
        // The field is disabled, so the handle that is sent is always the one passed in the
        // arguments.
        viewToHandle.setEnabled(false);

        // hide handle selector if we're in the middle of a conversation
        if (mConversationId != DEFAULT_CONVERSATION_ID_VALUE) {
            viewGroupSendMessage.findViewById(R.id.ll_to_row).setVisibility(View.GONE);
        }


        viewMessageText = (EditText)viewGroupSendMessage.findViewById(R.id.et_message_text);


        // set up alert with title and buttons
        AlertDialog.Builder sendMessageAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        sendMessageAlertDialogBuilder.setView(viewGroupSendMessage);
        sendMessageAlertDialogBuilder.setTitle(R.string.dialog_title_send_message_to);
        sendMessageAlertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty message only shows a toast, and nothing is sent. Otherwise the
                        // -1 sentinel sends to the handle, and any other id sends to that
                        // conversation.
                        if (viewMessageText.getText().length() < 1) {
                            Toast.makeText(getActivity(), "Can't send emtpy messages.", Toast.LENGTH_SHORT).show();
                        } else if (mConversationId == DEFAULT_CONVERSATION_ID_VALUE) {
                            // there is no conversation id available, so we instead fire the
                            // message to handle version
                            mListener.onSendMessageToHandle(viewToHandle.getText().toString(), viewMessageText.getText().toString());
                        } else {
                            // use conversation id as the thread identifier
                            mListener.onSendMessageToConversation(mConversationId, viewMessageText.getText().toString());
                        }
                    }
                });
        return sendMessageAlertDialogBuilder.create();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() is available here because onCreateDialog has already run.
        super.onActivityCreated(savedInstanceState);

        // make keyboard appear automatically (and for the edit box focused
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Exactly one of the two methods is called per OK press with non-empty text.
     */
    public interface SendMessageDialogFragmentListener {
        public void onSendMessageToConversation(Long conversationId, String messageText);
        public void onSendMessageToHandle(String toHandle, String messageText);
    }
}
