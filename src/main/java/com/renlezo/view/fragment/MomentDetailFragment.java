/*
 * Shows the full detail of a moment: handle, date and time, text, permission groups (own moments
 * only), tags, address, a static map and an image strip. The moment comes from the hosting
 * activity's intent, as an id looked up in the warehouse or as a parcel that overrides it. All
 * views are filled by inflateViews, which reruns on every resume after refreshing the moment and
 * again when the bus reports that a moment with the same id was stored. Editing opens
 * CreateMomentActivity with the id, while deletion is delegated to the host activity through
 * MomentDeleteListener. Tapping the map hands the moment back to the caller as the activity result
 * and finishes the activity.
 */
package com.renlezo.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Joiner;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Image;
import com.renlezo.model.Moment;
import com.renlezo.model.PermissionGroup;
import com.renlezo.view.activity.CreateMomentActivity;
import com.renlezo.view.dialog.ImageDialogFragment;
import com.renlezo.warehouse.MomentWarehouse;
import com.renlezo.warehouse.Warehouse;

import java.text.DateFormat;
import java.util.Locale;

public class MomentDetailFragment extends Fragment {
	
	/**
	 * Kept so inflateViews can rebuild the same view tree from onResume and from bus events.
	 */
	View mRootView;
	private Moment mMoment; 
	
	private static final String TAG_IMAGE_DIALOG = "image_dialog_tag"; 
	
	private MomentDeleteListener mDelListener;
	FragmentActivity mActivity;
	
	/**
	 * Implemented by the host activity, which performs the actual deletion.
	 */
	public interface MomentDeleteListener {
	    public abstract void onDeleteMoment(Moment moment);
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        Tracker t = ((App) App.getContext()).getTracker(
	            App.TrackerName.APP_TRACKER);
	        t.setScreenName("Moment Detail");
	        t.send(new HitBuilders.AppViewBuilder().build());
	    }
	}
	
	@Override 
	public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	    // The host must implement MomentDeleteListener; otherwise this cast throws
	    // ClassCastException when the fragment attaches.
	    mDelListener = (MomentDeleteListener) activity;
	    // Cached here because onCreateView reads the intent through it.
	    mActivity = getActivity();
	} 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_moment_view, container, false);

		// load the Moment by id from the intent
		Long id = mActivity.getIntent().getLongExtra("key-moment-id", Moment.DEFAULT_MOMENT_ID_VALUE);
		if(!id.equals(Moment.DEFAULT_MOMENT_ID_VALUE)) {
			mMoment = Warehouse.getInstance().getMomentWarehouse().getMoment(id);
		}

		// test incoming Moment from intent
		Moment moment = mActivity.getIntent().getParcelableExtra("key-moment-parcel");
		// A parcelled moment wins over the one looked up by id.
		if (moment != null) mMoment = moment;
		
		setHasOptionsMenu(true);
		return mRootView;
	}

	@Override
	public void onResume(){
		super.onResume();
		BusProvider.getInstance().register(this);
		
		// Views are only filled when the moment has an id; each resume refreshes the moment first,
		// so the views reflect its current state.
		if( mMoment != null && mMoment.getId() != null ) {
			mMoment.refresh();
			inflateViews(getLayoutInflater(null), mRootView);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.moment_root, menu);
	    inflater.inflate(R.menu.moment_detail, menu);
	    
	    // Fetch the ShareActionProvider and set its share intent
	    Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, mMoment.getAbsolutePermalink());
		
		ShareActionProvider shareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_action_share_moment).getActionProvider();
		shareActionProvider.setShareIntent(shareIntent);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Edit, delete and share are hidden unless the moment's user id equals the current user's
		// id.
		if(!mMoment.getUser().getId().equals(Warehouse.getInstance().getCurrentUser().getId())){
			menu.findItem(R.id.menu_action_edit_moment).setVisible(false);
			menu.findItem(R.id.menu_action_delete_moment).setVisible(false);
			menu.findItem(R.id.menu_action_share_moment).setVisible(false);
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retVal = false;

	    switch (item.getItemId()) {
	    	case R.id.menu_action_edit_moment:
	            Intent intent = new Intent(mActivity, CreateMomentActivity.class);
	            // Only the id is passed to the edit screen.
	            intent.putExtra("key-moment-id", mMoment.getId());
	            startActivity(intent);
	            retVal = true;
	            break;
	        case R.id.menu_action_delete_moment:
	        	mDelListener.onDeleteMoment(mMoment);
	            retVal = true;
	            break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	    }

	    return retVal;
	}
	
	@Subscribe
	public void onMomentStored(MomentWarehouse.Events.MomentStored holder) {
		Moment moment = holder.getData();
		
		// The stored instance replaces the held moment only when the ids match, and the views are
		// then rebuilt from it.
		if( mMoment != null && mMoment.getId().equals(moment.getId())){
			mMoment = moment;
			
			moment.refresh();
			inflateViews(getLayoutInflater(null), mRootView);
		}
	}
	
	private void inflateViews(LayoutInflater inflater, View root){
		TextView handle = (TextView) root.findViewById(R.id.handle);
		if(mMoment.getUser().getHandle()!=null){
			handle.setText(mMoment.getUser().getHandle());
		}
		else{
			// A null handle falls back to this literal text.
			handle.setText("from the Public");
		}
		
		TextView viewDatetime = (TextView) root.findViewById(R.id.datetime);
		// Formatted with the default locale's date-time style.
		viewDatetime.setText(DateFormat.getDateTimeInstance().format(mMoment.getDatetime().getTime()));
		
		TextView text = (TextView) root.findViewById(R.id.text);
		text.setText(mMoment.getText());
		
		if(mMoment.isMine()) {
			TextView viewPermissionGroups = (TextView) root.findViewById(R.id.tv_permission_groups);
			
			StringBuilder permissionGroupBuilder = new StringBuilder();
			// The prefix starts empty and becomes ", " after the first group, so groups A and B
			// render as "A, B" with no leading separator.
			String prefix = "";
			PermissionGroup.List permissionGroups = mMoment.getPermissionGroupList();
			for (PermissionGroup pg : permissionGroups) {
				permissionGroupBuilder.append(prefix);
		        prefix = ", ";
				permissionGroupBuilder.append(pg.getGroup());
			}
			viewPermissionGroups.setText(permissionGroupBuilder.toString());
		}
		else {
			View permissionsLayout = root.findViewById(R.id.permissions_layout);
			permissionsLayout.setVisibility(View.GONE);
		}
		
		LinearLayout viewTagContainer = (LinearLayout) root.findViewById(R.id.ll_tag_container);
		// Cleared first because inflateViews reruns on each resume and store event; without this
		// the tags would be appended again each time.
		viewTagContainer.removeAllViews();
		
		for(String tag : mMoment.getTags()) {
			ViewGroup viewGroupTagLayout = (ViewGroup) inflater.inflate(R.layout.layout_tag, null);
			TextView viewTag = (TextView) viewGroupTagLayout.findViewById(R.id.tv_tag);
			viewTag.setText(tag);
			viewTagContainer.addView(viewGroupTagLayout);
		}
		
		// skipNulls drops missing parts, so street "1 Main St", city null, zip "10001", state "NY"
		// and country "US" give "1 Main St, 10001, NY, US".
		String address = Joiner.on(", ").skipNulls()
								  .join(mMoment.getLocation().getStreet(),
										mMoment.getLocation().getCity(),
										mMoment.getLocation().getZip(),
										mMoment.getLocation().getState(),
										mMoment.getLocation().getCountry());
		
		// Locale.ENGLISH keeps a decimal point in %f regardless of device locale, so latitude 52.5
		// becomes "52.500000", and the address is URI-encoded as the query.
		String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%s", 
										mMoment.getLocation().getLatitude(), 
										mMoment.getLocation().getLongitude(), 
										Uri.encode(address));
		
		// A single map intent is shared by the street, city and state views.
		final Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		
		TextView viewAddressStreet = (TextView) root.findViewById(R.id.tv_address_street);
		viewAddressStreet.setText(mMoment.getLocation().getStreet());
		viewAddressStreet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mapIntent);
			}
		});
		TextView viewAddressCity = (TextView) root.findViewById(R.id.tv_address_city);
		viewAddressCity.setText(mMoment.getLocation().getCity());
		viewAddressCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mapIntent);
			}
		});
		TextView viewAddressState = (TextView) root.findViewById(R.id.tv_address_state);
		viewAddressState.setText(mMoment.getLocation().getState());
		viewAddressState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(mapIntent);
			}
		});
		
		ImageView mapImage = (ImageView) root.findViewById(R.id.map_image);
		Picasso.with(mActivity).load(mMoment.getLocation().getStaticGoogleMapUri(200, 200, 16, false)).into(mapImage);
		mapImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A toast appears only when both coordinates are null; in every other case the
				// moment is returned with RESULT_OK and the activity finishes.
				if (mMoment.getLocation().getLatitude() == null && mMoment.getLocation().getLongitude() == null) {
					Toast.makeText(getActivity(), "Can't map, missing coordinates.", Toast.LENGTH_SHORT).show();
				}
				else {
					Intent data = new Intent();
					data.putExtra("key-moment-parcel", mMoment);
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			}
		});
		
		LinearLayout viewImageContainer = (LinearLayout) root.findViewById(R.id.image_container);
		// Cleared for the same rerun reason as the tag container.
		viewImageContainer.removeAllViews();
		
		if(mMoment.hasImages()){
			for(final Image image : mMoment.getImages()) {

				ViewGroup viewGroupImageLayout = (ViewGroup) inflater.inflate(R.layout.layout_image_with_progress, null);
				ImageView viewImage = (ImageView) viewGroupImageLayout.findViewById(R.id.iv_image_for_upload);
				
				ViewTreeObserver viewTreeObserver = viewImage.getViewTreeObserver();
				// If the observer is no longer alive, no listener is added and that image is never
				// loaded.
				if (viewTreeObserver.isAlive()) {
					final ImageView viewImageRef = viewImage;
					// load the image once the view has been laid out and its height is known
					viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
		            	public void onGlobalLayout() {
		            		// The listener removes itself on its first callback, so each image is
		            		// loaded once per inflateViews pass.
		            		viewImageRef.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            		String url = image.getFile().getIphone_pic().getUrl();
		            		// centerInside scales the picture to fit within a width of 2048 and
		            		// the view's measured height while keeping its aspect ratio.
		            		Picasso.with(mActivity).load(url).resize(2048, viewImageRef.getHeight()).centerInside().into(viewImageRef);
		            	}
		            });
				}

				viewImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogFragment dialog = new ImageDialogFragment();
						Bundle args = new Bundle();
						// The dialog receives the file's main URL, not the smaller URL used for
						// the inline picture.
						args.putString("url_key", image.getFile().getUrl());
						dialog.setArguments(args);
						dialog.show(mActivity.getSupportFragmentManager(), TAG_IMAGE_DIALOG);
					}
				});
				
				viewImageContainer.addView(viewGroupImageLayout);
			}
		}
	}


}
