/*
 * Handles GCM push intents on the IntentService worker thread. It reads the message type and only
 * logs send-error, deleted and unknown types. For ordinary messages it parses the "data" extra to
 * find a conversation, refreshes moments and conversations from the server, then posts a
 * new-message notification. After the type checks it releases the wake lock that
 * GcmBroadcastReceiver took.
 */
package com.renlezo.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renlezo.App;
import com.renlezo.model.Conversation;
import com.renlezo.model.GcmMessageData;
import com.renlezo.view.notification.NewMessageNotification;
import com.renlezo.warehouse.Warehouse;

public class GcmIntentService extends IntentService {
    /**
     * Each notification gets this same id.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String TAG = "GcmIntentService";
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any message type that is
             * not recognized is only logged.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                Log.e(TAG, "Message of type SEND_ERROR received");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                Log.d(TAG, "Message of type DELETED received");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                Log.d(TAG, "Message of type MESSAGE received");
                handleGcmMessage(intent);
            } else {
                Log.d(TAG, "Message of unknown type received");
            }
        } else {
            // Empty extras leave nothing to parse, so the message is only logged.
            Log.w(TAG, "Message of unknown type received");
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The steps run in order: refresh moments and conversations synchronously, then read the
     * conversation, so the notification shows the comment this push announced. Only after that
     * does it start the general Warehouse.sync().
     */
    private void handleGcmMessage(Intent intent){
        Bundle extras = intent.getExtras();
        // The "data" extra holds the payload that GcmMessageData parses; the conversation id comes
        // from it.
        GcmMessageData gcmMessageData = new GcmMessageData(extras.getString("data"));

        Long conversationId = gcmMessageData.getConversationId();
        Warehouse.getInstance().getMomentWarehouse().syncSynchronously();
        Warehouse.getInstance().getConversationWarehouse().syncSynchronously();
        final Conversation updatedConversation = Warehouse.getInstance().getConversationWarehouse().getConversation(conversationId);
        Warehouse.getInstance().sync();

        // The notification text comes from the separate "message" extra, not from the parsed
        // payload.
        String message = extras.getString("message");
        NewMessageNotification.notify(App.getContext(), updatedConversation, message, NOTIFICATION_ID);
        Log.v(TAG, "Received: " + extras.toString());
    }
}
