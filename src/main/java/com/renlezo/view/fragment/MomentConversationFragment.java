/*
 * Shows one moment (author handle, date and time, text, avatar) together with its comment thread.
 * The moment is looked up by id from the hosting activity's intent, and a parcelled moment in the
 * same intent replaces it. If the moment already has a conversation, a ConversationFragment is
 * added to conversation_container right away. Otherwise a "leave a comment" button may open a
 * CreateConversationDialogFragment. While the fragment is resumed, a bus event for a stored
 * comment thread on this moment hides the button and adds the thread fragment. The options menu
 * shares the permalink and can start a chat through the same dialog.
 */
package com.renlezo.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.Formats;
import com.renlezo.R;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Conversation;
import com.renlezo.model.Moment;
import com.renlezo.view.dialog.CreateConversationDialogFragment;
import com.renlezo.warehouse.ConversationWarehouse;
import com.renlezo.warehouse.Warehouse;

public class MomentConversationFragment extends Fragment {

	/**
	 * Set in onCreateView and read by every later callback, so those callbacks depend on one of
	 * the two intent extras having supplied it.
	 */
	private Moment mMoment;
	/**
	 * Holds the most recently added thread fragment; it is assigned only in
	 * showConversationFragment.
	 */
	private ConversationFragment mConversationFragment;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Each call with true sends one app-view hit under this screen name.
	    if (isVisibleToUser) {
	        Tracker t = ((App) App.getContext()).getTracker(
	            App.TrackerName.APP_TRACKER);
	        t.setScreenName("Moment Conversation");
	        t.send(new HitBuilders.AppViewBuilder().build());
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Long id = getActivity().getIntent().getLongExtra("key-moment-id", Moment.DEFAULT_MOMENT_ID_VALUE);
		// The boxed default marks "no id given"; equals compares values, so only a real id
		// triggers the warehouse lookup.
		if(!id.equals(Moment.DEFAULT_MOMENT_ID_VALUE)){
			mMoment = Warehouse.getInstance().getMomentWarehouse().getMoment(id);
		}
		
		// test incoming Moment from intent
		Moment moment = getActivity().getIntent().getParcelableExtra("key-moment-parcel");
		// The parcel takes precedence over the warehouse copy when both extras are present.
		if (moment != null) mMoment = moment;
		
		View fragmentRoot = inflater.inflate(R.layout.fragment_conversation_view, container, false);
		// container's context is used so the avatar load runs against the parent's context;
		// container must be non-null here.
		inflateViews(fragmentRoot, container.getContext());
		return fragmentRoot;
	}

	@Override
	public void onStart(){
		super.onStart();
		// Without this the menu callbacks below would not be invoked for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Registration spans onResume to onPause, so a conversation stored while paused is not
		// seen by onConversationStored.
		BusProvider.getInstance().register(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.moment_root, menu);
	    // Both menus are inflated into the same menu; the share and start-chat items are looked up
	    // across the combined result.
	    inflater.inflate(R.menu.moment_conversation, menu);
	    
	    // Fetch the ShareActionProvider and set its share intent
	    Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The shared text is the moment's absolute permalink.
		shareIntent.putExtra(Intent.EXTRA_TEXT, mMoment.getAbsolutePermalink());
		
		ShareActionProvider shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_action_share_moment).getActionProvider();
		shareActionProvider.setShareIntent(shareIntent);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Share and start chat stay visible only when the moment has a user whose id equals the
		// current user's; a moment with no user hides both.
		if(mMoment.getUser() == null || !mMoment.getUser().getId().equals(Warehouse.getInstance().getCurrentUser().getId())){
			menu.findItem(R.id.menu_action_share_moment).setVisible(false);
			menu.findItem(R.id.menu_action_start_chat).setVisible(false);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = false;

	    switch (item.getItemId()) {
	        // Starting a chat is consumed here; every other item goes to the superclass.
	        case R.id.menu_action_start_chat:
	            startChatByLocation();
	            retVal = true;
	            break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	    }

	    return retVal;
	}
	
	private void inflateViews(View root, Context context){
		TextView handle = (TextView) root.findViewById(R.id.tv_conversation_moment_handle);
		if(mMoment.getUser()!=null){
			handle.setText(mMoment.getUser().getHandle());
		}
		else{
			// Moments without a user show the public handle string.
			handle.setText(getString(R.string.public_handle));
		}
		
		TextView datetime = (TextView) root.findViewById(R.id.tv_conversation_moment_datetime);
		// Date and time are formatted separately with the app-wide formats and joined by one
		// space.
		datetime.setText(String.format("%s %s", 
				Formats.localDateFormat.format(mMoment.getDatetime()), 
				Formats.localTimeFormat.format(mMoment.getDatetime())));
		
		TextView text = (TextView) root.findViewById(R.id.tv_conversation_moment_text);
		text.setText(mMoment.getText());
		
		ImageView viewAvatar = (ImageView) root.findViewById(R.id.iv_conversation_moment_avatar);
		if(mMoment.getUser()!=null){
			Picasso.with(context).load(mMoment.getUser().getSmallProfilePic()).into(viewAvatar);
		}
		
		final Button leaveACommentButton = (Button) root.findViewById(R.id.leave_a_comment_button);
		
		// The button is shown only for a moment that is not mine, has no conversation yet and is
		// not from the public; otherwise its visibility is left as the layout declares it.
		if(!mMoment.isMine() && !(mMoment.hasConversation()) && !mMoment.isFromPublic()) {
			leaveACommentButton.setVisibility(View.VISIBLE);
			leaveACommentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCommentThread();
				}
			});
		}
		
		// An existing thread is shown at once, so the button and the thread are not both offered.
		if(mMoment.hasConversation()) {
			showConversationFragment(mMoment.getConversation());
		}
	}

	private void startCommentThread() {
		// Passes the comment-thread type, info and title string ids, and the moment id to the
		// dialog through its arguments.
		DialogFragment dialog = new CreateConversationDialogFragment();
		
		Bundle args = new Bundle();
		// conversation type 1: comment thread
		args.putInt("key-conversation-type", CreateConversationDialogFragment.TYPE_COMMENT_THREAD);
		args.putInt("key-info-text", R.string.dialog_conversation_detail);
		args.putLong("key-moment-id", mMoment.getId());
		args.putInt("key-dialog-title", R.string.dialog_conversation_header);
		dialog.setArguments(args);
		
		// Show the dialog.
		dialog.show(getActivity().getSupportFragmentManager(), "tag-create-comment-thread");
	}
	
	private void startChatByLocation() {
		// Create an instance of the dialog fragment and show it
		DialogFragment dialog = new CreateConversationDialogFragment();
		
		Bundle args = new Bundle();
		// conversation type 2: chat
		args.putInt("key-conversation-type", CreateConversationDialogFragment.TYPE_CHAT_BY_LOCATION);
		args.putInt("key-info-text", R.string.dialog_chat_detail);
		args.putLong("key-moment-id", mMoment.getId());
		args.putInt("key-dialog-title", R.string.dialog_chat_header);
		dialog.setArguments(args);
		
		// Show the dialog.
		dialog.show(getActivity().getSupportFragmentManager(), "tag-create-chat-by-location");
	}

	@Subscribe
	public void onConversationStored(ConversationWarehouse.Events.StoredConversation holder) {
		Conversation conversation = holder.getData();
		
		// Only comment threads for this moment's id react; chats and threads for other moments are
		// ignored.
		if(conversation.isOfType(Conversation.Type.CommentThread) && 
				conversation.getMomentId()
				   .equals(mMoment.getId())) {
			
			// hide "Leave a comment" button
			final Button leaveACommentButton = (Button) getActivity().findViewById(R.id.leave_a_comment_button);
			leaveACommentButton.setVisibility(View.GONE);
			
			// show comment thread
			showConversationFragment(conversation);
		}
	}
	
	private void showConversationFragment(Conversation conversation) {
		// Adds a ConversationFragment to conversation_container unless one is there already, as
		// after a recreation or when the thread is stored again.
		FragmentManager fm = getFragmentManager();
		if (fm.findFragmentById(R.id.conversation_container) != null) return;
		FragmentTransaction ft = fm.beginTransaction();
		mConversationFragment = new ConversationFragment();
		// The child fragment receives only the conversation id in its arguments.
		Bundle arguments = new Bundle();
		arguments.putLong("key-conversation-id", 
						conversation.getId());
		mConversationFragment.setArguments(arguments);
		ft.add(R.id.conversation_container, mConversationFragment);
		ft.commit();
	}
}
