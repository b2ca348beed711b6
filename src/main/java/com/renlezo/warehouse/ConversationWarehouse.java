/*
 * Keeps the local conversation store in step with the server and announces every change. Network
 * calls run through the shared Warehouse's SpiceManager with the AuthWarehouse token. Their
 * listeners write results through storeConversation or storeConversations, then report them both
 * as bus events and to java.util.Observable observers. sync chooses between a full pull and an
 * incremental pull after the newest stored updated_at, and syncSynchronously makes the same choice
 * but waits on a latch. A moment conversation is made in two steps: the conversation is posted,
 * and only when that succeeds is its first comment posted to the new id.
 */
package com.renlezo.warehouse;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.renlezo.bus.BusProvider;
import com.renlezo.bus.ValuePassingEvent;
import com.renlezo.model.Comment;
import com.renlezo.model.Conversation;
import com.renlezo.model.Moment;
import com.renlezo.model.WrappedConversationForUpload;
import com.renlezo.model.tools.DatabaseHelper;
import com.renlezo.network.requests.ConversationListRequest;
import com.renlezo.network.requests.DeleteConversationRequest;
import com.renlezo.network.requests.PostCommentRequest;
import com.renlezo.network.requests.PostConversationRequest;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CountDownLatch;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class ConversationWarehouse extends Observable {
	
	// ==============================================
    //                  Events
	// ==============================================

    public static class Events {
        /**
         * Posted by DeleteConversationListener once the server has confirmed the delete and the
         * local row is gone.
         */
        public static class ConversationDeleted extends ValuePassingEvent<Conversation>{
            public ConversationDeleted(Conversation data) {
                super(data);
            }
        }

        /**
         * Posted by deleteConversation as soon as the request is queued, before any server reply;
         * a failed delete is never followed by ConversationDeleted.
         */
        public static class DeletingConversation extends ValuePassingEvent<Conversation> {
            public DeletingConversation(Conversation data) {
                super(data);
            }
        }

        /**
         * Posted once per storeConversations call, after every item in the list has had its own
         * StoredConversation event.
         */
        public static class StoredConversations extends ValuePassingEvent<Conversation.List> {
            public StoredConversations(Conversation.List data) {
                super(data);
            }
        }

        /**
         * Posted for each stored conversation, including the one that PostConversationListener
         * stores before it sends the first comment.
         */
        public static class StoredConversation extends ValuePassingEvent<Conversation> {
            public StoredConversation(Conversation data) {
                super(data);
            }
        }
    }

	// ==============================================
	//              Data Accessors
	// ==============================================
	
	private DatabaseHelper getDatabaseHelper() {
		// Fetched from the Warehouse singleton on every call; this class keeps no field of its own
		// for it or for the SpiceManager.
		return Warehouse.getInstance().getDatabaseHelper();
	}
	
	private SpiceManager getSpiceManager() {
		return Warehouse.getInstance().getSpiceManager();
	}

    // ==============================================
	//                External API
	// ==============================================

    public void newCommentThread(Long momentId, String commentText) {
    	// Comment threads go up with isPublic false and chat threads with isPublic true; nothing
    	// else differs between the two.
    	newMomentConversation(momentId, commentText, false);
    }
    
    public void newChatThread(Long momentId, String commentText) {
    	newMomentConversation(momentId, commentText, true);
    }
    
    /**
     * Only the conversation is posted here. commentText waits in PostConversationListener and goes
     * up as the first comment once the server returns the new id; if the post fails, the text is
     * dropped. momentId is unboxed, so it must not be null.
     */
    private void newMomentConversation(Long momentId, String commentText, boolean isPublic) {
		String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
		getSpiceManager()
				.execute(
						new PostConversationRequest(authToken, new WrappedConversationForUpload(momentId.longValue(), isPublic)),
						new PostConversationListener(this, commentText, authToken));
    }
	
	/**
	 * The pull that this starts queues a request and returns; data is stored later, in
	 * ConversationListListener.
	 */
	@Background(id="id.sync")
	public void sync() {
		RuntimeExceptionDao<Conversation, Long> cDao = getDatabaseHelper().getConversationRuntimeExceptionDao();
		Long num_conversations = cDao.countOf();
		
		// If the table is empty, every conversation is requested. Otherwise only conversations
		// updated after the newest local updated_at are requested.
		if (num_conversations == 0) {
			// No conversations have been stored, get them all.
			pullConversations();
		} else {
			try {
				// updated_at is sorted descending, so queryForFirst returns the most recently
				// updated conversation.
				Conversation latest = cDao.queryBuilder().orderBy("updated_at", false)
						.queryForFirst();
				Date last_update = latest.getUpdated_at();
				pullConversations(last_update);
			} catch (Exception e) {
				// Any exception from the query or from reading its date is logged, and this sync
				// then pulls nothing.
				Crashlytics.logException(e);
			}
		}
	}

    /**
     * Blocks until the request finishes. RoboSpice delivers listener callbacks on the main thread,
     * so calling this from the main thread would wait forever. Returns null, and stores nothing, if
     * the request fails.
     */
    public Conversation.List syncSynchronously() {
        // Stays null when the request fails, when the wait is interrupted or when the query for
        // the newest row throws; the caller cannot tell these cases apart.
        Conversation.List conversations = null;

        RuntimeExceptionDao<Conversation, Long> cDao = getDatabaseHelper().getConversationRuntimeExceptionDao();
        Long num_conversations = cDao.countOf();

        if (num_conversations == 0) {
            // No conversations have been stored, get them all.
            conversations = pullConversationsSynchronously();
            // Storing runs here on the calling thread, not in a listener callback as it does in
            // sync.
            if (conversations != null) storeConversations(conversations);
        } else {
            try {
                Conversation latest = cDao.queryBuilder().orderBy("updated_at", false)
                        .queryForFirst();
                Date last_update = latest.getUpdated_at();
                conversations = pullConversationsSynchronously(last_update);
                if (conversations != null) storeConversations(conversations);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        return conversations;
    }
	
	public Conversation getConversation(Long id) {
		// The cache is cleared first so that queryForId reads the current row, not an instance
		// kept from an earlier load. If no row has the id, null is returned.
		getDatabaseHelper().getConversationRuntimeExceptionDao().clearObjectCache();
		
		return getDatabaseHelper().getConversationRuntimeExceptionDao().queryForId(id);
	}
	
	/**
	 * 
	 * @param moment
	 * @return The Conversation of type CommentThread associated with the moment, if it exists.
	 */
	public Conversation getConversation(Moment moment) {
		// Null when the moment has no CommentThread row or when the query throws.
		Conversation conversation = null;
		RuntimeExceptionDao<Conversation, Long> cDao = getDatabaseHelper().getConversationRuntimeExceptionDao();

		try {
			// Only the CommentThread type matches, so other conversations on the same moment are
			// ignored; if several rows match, the first one returned wins.
			conversation = cDao.queryBuilder()
					.where().eq("moment_id", moment.getId())
					.and().eq("type", Conversation.Type.CommentThread)
					.queryForFirst();
		} catch (SQLException e) {
			Crashlytics.logException(e);
		}
		return conversation;
	}
	
	public Conversation.List getConversations() {
		// Returned empty, never null, when the query throws.
		Conversation.List cl = new Conversation.List();
		
		try {
			// As in getConversation(id): a cached conversation keeps the comments it was loaded
			// with, so a comment posted since would be missing.
			getDatabaseHelper().getConversationRuntimeExceptionDao().clearObjectCache();
			// The OR keeps only UserToUserConversation and ChatByLocation rows, so comment threads
			// never appear; the newest updated_at comes first.
			List<Conversation> conversations = 
					Warehouse.getInstance().getDatabaseHelper().getConversationDao().queryBuilder()
						.orderBy("updated_at", false)
						.where().eq("type", Conversation.Type.UserToUserConversation)
						.or().eq("type", Conversation.Type.ChatByLocation)
						.query();
			
			for (Conversation conversation : conversations) {
				// Conversations whose comment list is empty are left out, and the remaining rows
				// keep their updated_at order.
				if (conversation.getComments().size() > 0) {
					cl.add(conversation);
				}
			}
		} catch (SQLException e) {
			Crashlytics.logException(e);
		}

		return cl; 
	}
	
	/**
	 * Queues a request with no date; the result arrives in ConversationListListener, which stores
	 * it.
	 */
	@Background(id="id.pull")
	void pullConversations() {
		String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager().execute(new ConversationListRequest(authToken), new ConversationListListener(this, authToken));
	}
	Conversation.List pullConversationsSynchronously(){
		// A null date means no cutoff, so the request is built without a date and asks for
		// everything.
		return pullConversationsSynchronously(null);
	}

	@Background(id="id.pull")
	void pullConversations(Date after) {
		String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
		getSpiceManager()
				.execute(
						new ConversationListRequest(authToken,after),
						new ConversationListListener(this, authToken)
				);
	}

	Conversation.List pullConversationsSynchronously(Date after) {
		// Either callback counts the latch down, so await returns after success or failure. The
		// one-slot array carries the result out of the anonymous listener, which can capture only
		// final locals.
		final CountDownLatch latch = new CountDownLatch(1);

		ConversationListRequest request;
		if (after != null){
			request = new ConversationListRequest(Warehouse
					.getInstance()
					.getAuthWarehouse()
					.getAuthToken(),after);
		} else {
			request = new ConversationListRequest(Warehouse
					.getInstance()
					.getAuthWarehouse()
					.getAuthToken());
		}

        final Conversation.List[] conversations = new Conversation.List[1];

		Warehouse.getInstance().getSpiceManager().execute(request, new RequestListener<Conversation.List>() {
            // Unlike ConversationListListener, this path never passes the failure to
            // Warehouse.handleSpiceException; the caller only sees null.
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // store nothing and move on
                latch.countDown();
            }

            @Override
            public void onRequestSuccess(Conversation.List listConversations) {
                // This write happens on the callback thread. Because countDown comes after it and
                // the read follows await, the value is visible to the waiting thread.
                conversations[0] = listConversations;
                latch.countDown();
            }
        });

        try {
            // No timeout is set, so this returns only after one of the two callbacks runs or the
            // thread is interrupted.
            latch.await();

            return conversations[0];
        } catch (InterruptedException e) {
            // Nothing was pulled: the caller gets null, as for a failed request.
            Thread.currentThread().interrupt();
            return null;
        }
	}
    /**
     * Nothing is stored by this class for this request; the result goes to the caller's listener,
     * wrapped together with the token.
     */
    public void postConversation(String toHandle, RequestListener<Conversation> conversationRequestListener){

        String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        getSpiceManager()
                .execute(
                        new PostConversationRequest(authToken, toHandle),
                        new Warehouse.WrappedListener<Conversation>(conversationRequestListener, authToken));
    }

	/**
	 * Each conversation is stored in list order, and each one fires its own event and observer
	 * notice; one StoredConversations event for the whole list follows. An empty list fires only
	 * that last event.
	 */
	void storeConversations(Conversation.List conversations) {
		for (Conversation conversation : conversations) {
			storeConversation(conversation);
		}
		BusProvider.getInstance().post(new Events.StoredConversations(conversations));
	}
	
	void storeConversation(Conversation conversation) {
		conversation.store();
		// setChanged must come before notifyObservers, or java.util.Observable skips the notice.
		// notifyObservers then clears the flag, so each store is announced once.
		setChanged();
		BusProvider.getInstance().post(new Events.StoredConversation(conversation));
		// Observers receive the conversation's id as the argument.
		notifyObservers(conversation.getId());
	}

    public void deleteConversation(Conversation conversation) {
        String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
        // The local row is kept until DeleteConversationListener sees the server confirm the
        // delete.
        Warehouse.getInstance().getSpiceManager().execute(
                new DeleteConversationRequest(authToken, conversation.getId()),
                new DeleteConversationListener(this, conversation, authToken));

        BusProvider.getInstance().post(new Events.DeletingConversation(conversation));
    }

	// =============================================
    //              Listener Classes
	// =============================================

	private static class ConversationListListener implements RequestListener<Conversation.List> {

		/**
		 * The warehouse that queued the request, so results are stored into it; the token is kept
		 * for handleSpiceException on failure.
		 */
		private ConversationWarehouse that;
		private String mAuthToken;
		
		public ConversationListListener(ConversationWarehouse caller, String authToken) {
			that = caller;
			mAuthToken = authToken;
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
		}

		@Override
		public void onRequestSuccess(Conversation.List conversations) {
			// Storing the list fires the per-item events and then the whole-list event.
			that.storeConversations(conversations);
		}
	}

	private static class PostConversationListener implements RequestListener<Conversation> {

		private ConversationWarehouse that;
		private String mMessageText;
		private String mAuthToken;
		
		public PostConversationListener(ConversationWarehouse caller, String messageText, String authToken) {
			that = caller;
			mMessageText = messageText;
			mAuthToken = authToken;
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Warehouse.getInstance().handleSpiceException(spiceException, mAuthToken);
		}

		@Override
		public void onRequestSuccess(Conversation conversation) {
			// The conversation is stored before the comment is sent, so that PostMessageListener
			// can later load it by id and link the comment to it.
			that.storeConversation(conversation);
			that.postComment(mMessageText, conversation.getId());
		}
	}

    private static class DeleteConversationListener implements RequestListener<Void> {
        private ConversationWarehouse that;
        private Conversation mConversation;
        private String mAuthToken;

        DeleteConversationListener(ConversationWarehouse caller, Conversation conversation, String authToken) {
            that = caller;
            mConversation = conversation;
            mAuthToken = authToken;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Warehouse.getInstance().handleSpiceException(e, mAuthToken);
        }

        @Override
        public void onRequestSuccess(Void aVoid) {

            // The local delete happens only after the server confirms it.
            mConversation.delete();

            that.setChanged();
            // Called with no argument, so observers get null here, unlike stores, which pass an
            // id.
            that.notifyObservers();
            BusProvider.getInstance().post(new Events.ConversationDeleted(mConversation));

        }
    }

	private static class PostMessageListener implements RequestListener<Comment> {
		private ConversationWarehouse that;
		private Long mConversationId;
		private String mAuthToken;
		
		public PostMessageListener(ConversationWarehouse caller, Long conversationId, String authToken) {
			that = caller;
			mConversationId = conversationId;
			mAuthToken = authToken;
		}
		
		@Override
		public void onRequestFailure(SpiceException e) {
			Warehouse.getInstance().handleSpiceException(e, mAuthToken);
		}

		@Override
		public void onRequestSuccess(Comment comment) {
			// getConversation clears the cache and reloads the row by id; if no row has that id,
			// null is attached.
			comment.setConversation(that.getConversation(mConversationId));
			comment.store();

			// The conversation object itself is posted, not an Events wrapper.
			BusProvider.getInstance().post(comment.getConversation());
			that.setChanged();
			// Observers get the conversation id, the same kind of argument that storeConversation
			// sends.
			that.notifyObservers(comment.getConversation_id());
		}
	}
	
	/**
	 * PostConversationListener also calls this to send the first comment of a new moment
	 * conversation. The id rides in PostMessageListener so the stored comment can be linked back
	 * to its conversation.
	 */
	public void postComment(String commentText, Long convo_id) {
		String authToken = Warehouse.getInstance().getAuthWarehouse().getAuthToken();
		getSpiceManager().execute(
				new PostCommentRequest(authToken, commentText, convo_id),
				new PostMessageListener(this, convo_id, authToken));
	}
}
