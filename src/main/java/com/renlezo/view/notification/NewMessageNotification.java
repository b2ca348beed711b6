package com.renlezo.view.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.renlezo.R;
import com.renlezo.model.Conversation;
import com.renlezo.model.User;
import com.renlezo.view.activity.ConversationActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.warehouse.Warehouse;

import java.io.IOException;

/**
 * Builds and posts the single new-message notification. Tag and id are fixed, so each call
 * replaces the one already shown instead of adding another.
 */
public class NewMessageNotification {
	private static final String TAG = "NewMessageNotification";
	
    /**
     * The identifier for the notification displayed for the new message notifications. This is to
     * make sure that multiple notifications don't get generated for new messages
     */
    private static final String NOTIFICATION_TAG = "NewMessage";
    /**
     * Shows the notification, or updates a previously shown notification of
     * this type, with the given parameters. 
     * Clicking on the notification opens MomentActivity for comment threads,
     * otherwise ConversationActivity.
     *
     * @see #cancel(android.content.Context)
     * @param context The triggering context, for all its purposes.
     * @param message The message text inserted into the notification text.
     * @param number The number of unread threads  e.g. "135"
     */
    public static void notify(final Context context, Conversation conversation, String message, int number) {
    	Log.v(TAG, "Notifying about new comment.");
    	
    	// Without a conversation there is no destination for the click intent, so nothing is
    	// shown.
    	if (conversation == null) {
    		Log.e(TAG, " ..but null conversation received!!");
    		return;
    	}
    	
    	Intent notifyIntent;
    	
    	// Pass an intent to get us back to the right place.
    	switch (conversation.getType()) {
    		// Comment threads open the moment screen with focus on its comments. Every other type
    		// opens the conversation itself. Both carry the moment id.
    		case CommentThread:
    			notifyIntent = new Intent(context, MomentActivity.class);
    			notifyIntent.putExtra("focus:conversation", true);
    			notifyIntent.putExtra("key-moment-id", conversation.getMomentId());
    			break;
    		default:
    			notifyIntent = new Intent(context, ConversationActivity.class);
    			notifyIntent.putExtra("key-conversation-id", conversation.getId());
    			notifyIntent.putExtra("key-moment-id", conversation.getMomentId());
    			break;
    	}
    	
    	
        final Resources res = context.getResources();
        
        // This image is used as the notification's large icon (thumbnail).
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.icon);
 
        // Replace the default icon with the avatar of the last commenter, if available.
        try {
        	// A null anywhere in this chain lands in the NullPointerException handler and keeps
        	// the bundled icon. That covers no last comment, a user missing from the warehouse, or
        	// no avatar URL. Picasso's get() blocks on the download, so this method must run off
        	// the main thread.
        	long userId = conversation.getLastComment().getUser().getId();
        	User remoteUser = Warehouse.getInstance().getUser(userId);
        	
        	String avatarUrl = remoteUser.getSmallProfilePic();
        	picture = Picasso.with(context)
        		.load(avatarUrl)
        			.resizeDimen(R.dimen.notification_icon_width, R.dimen.notification_icon_height)
        			.get();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (NullPointerException e) {
        	e.printStackTrace();
        }

        String title = res.getString(R.string.new_message_notification_title_template);
        String text = res.getString(R.string.new_message_notification_placeholder_text_template, message);
        
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(R.drawable.ic_notification_new_message)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
	                .setLargeIcon(picture)
                    .setNumber(number)
                    .setContentIntent(PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
        
        notify(context, builder.build());
    }
    
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 5 the tag/id overload is used. Earlier releases fall back to the tag's hashCode
        // as the id. cancel() must use the same pairing or it will miss the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }
    
    
    @SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }


}
