/*
 * Lists moments in a ListView backed by a TimelineAdapter and keeps the list current by reacting
 * to bus events from the moment warehouse and the filter dialog. The host activity is captured in
 * onAttach, and onCreate then uses it to build the adapter and starts a warehouse sync.
 * onCreateView wires the list and the pull-to-refresh control. The scroll position is saved as an
 * item index plus a pixel offset and reapplied once the view state is restored. Bus handlers run
 * only between onResume and onPause, and most of them end by calling the adapter's update().
 */
package com.renlezo.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.renlezo.App;
import com.renlezo.R;
import com.renlezo.adapter.TimelineAdapter;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Moment;
import com.renlezo.view.activity.CreateMomentActivity;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.dialog.MomentFilterDialogFragment;
import com.renlezo.warehouse.MomentWarehouse;
import com.renlezo.warehouse.Warehouse;

public class TimelineFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

   private static final String TAG = "TimelineFragment";

   public static final int REQUEST_CODE = 41726;

   private static final String KEY_TIMELINE_POSITION = "timeline_position";
   private static final String KEY_TIMELINE_POSITION_OFFSET = "timeline_offset";

   TimelineAdapter mTimelineAdapter;
   /**
    * Set in onAttach, which runs before onCreate, so it is already available when the adapter is
    * built there.
    */
   Activity mActivity;

   @InjectView(R.id.timeline_swipe_refresh) SwipeRefreshLayout mSwipeRefreshLayout;
   @InjectView(R.id.lv_timeline) ListView mTimelineListView;

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      if (isVisibleToUser) {
         Tracker t = ((App) App.getContext()).getTracker(App.TrackerName.APP_TRACKER);
         t.setScreenName("Timeline");
         t.send(new HitBuilders.AppViewBuilder().build());
      }
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      mActivity = activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setHasOptionsMenu(true); //show menu items

      // Starts a full warehouse sync once for each fragment instance creation, before the adapter
      // is built.
      Warehouse.getInstance().sync();
      mTimelineAdapter = new TimelineAdapter(mActivity);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.fragment_timeline, container, false);
      ButterKnife.inject(this, view);
      mSwipeRefreshLayout.setOnRefreshListener(this);
      mTimelineListView.setAdapter(mTimelineAdapter);
      mTimelineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Moment moment = (Moment)adapterView.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), MomentActivity.class);
            intent.putExtra("key-moment-id", moment.getId());
            // The request is started on the activity, so the result is delivered to the activity's
            // onActivityResult and not to this fragment.
            getActivity().startActivityForResult(intent, REQUEST_CODE);
         }
      });
      return view;
   }

   @Override
   public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
      super.onViewStateRestored(savedInstanceState);
      if (null != savedInstanceState) {
         int position = savedInstanceState.getInt(KEY_TIMELINE_POSITION);
         int offset = savedInstanceState.getInt(KEY_TIMELINE_POSITION_OFFSET);
         // Puts the saved item back at its saved pixel offset. For example, position 5 with offset
         // -40 scrolls item 5 so its top sits 40 px above the list's top edge.
         mTimelineListView.setSelectionFromTop(position, offset);
      }
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onResume() {
      super.onResume();
      BusProvider.getInstance().register(this);
      // Refreshes the adapter on resume, because bus events posted while the fragment was paused
      // were not delivered to it.
      mTimelineAdapter.update();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt(KEY_TIMELINE_POSITION, mTimelineListView.getFirstVisiblePosition());
      View view = mTimelineListView.getChildAt(0);
      // An empty list has no child at index 0, so the offset defaults to 0 and the restore simply
      // starts at the top.
      int top = ((view == null) ? 0 : view.getTop());
      outState.putInt(KEY_TIMELINE_POSITION_OFFSET, top);
   }

   @Override
   public void onPause() {
      super.onPause();
      BusProvider.getInstance().unregister(this);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.timeline, menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch (item.getItemId()) {
         case R.id.menu_action_new_moment:
            Intent intent = new Intent(getActivity(), CreateMomentActivity.class);
            startActivity(intent);
            handled = true;
            break;

         case R.id.menu_action_filter:
            displayFilterDialog();
            handled = true;
            break;

         default:
            handled = super.onOptionsItemSelected(item);
            break;
      }
      return handled;
   }

   private void displayFilterDialog() {
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      Fragment fragment = fragmentManager.findFragmentByTag("filter-dialog-fragment-tag");
      if (null == fragment) {
         DialogFragment dialogFragment = new MomentFilterDialogFragment();
         Bundle args = new Bundle();
         args.putInt("filter-dialog-type-key", MomentFilterDialogFragment.TYPE_TIMELINE);
         dialogFragment.setArguments(args);
         // The same tag as the map fragment's dialog means only one filter dialog can be open at a
         // time across both fragments.
         dialogFragment.show(fragmentManager, "filter-dialog-fragment-tag");
      }
   }

   @Override
   public void onRefresh() {
      // Only the moment warehouse is synced here; the spinner is turned off again in onSyncDone.
      Warehouse.getInstance().getMomentWarehouse().sync();
      mSwipeRefreshLayout.setRefreshing(true);
   }

   /** Events posted on the bus */

   @Subscribe public void onSyncDone(MomentWarehouse.Events.SyncDone event) {
      // Ends the refresh started by onRefresh or onPullingPageOfMoments, then reloads the list.
      mSwipeRefreshLayout.setRefreshing(false);
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onSyncDone");
   }

   /**
    * Only logs the event; the list is not updated when a page has been pulled.
    */
   @Subscribe public void onPageOfMomentsPulled(MomentWarehouse.Events.PageOfMomentsPulled event) {
      Log.v(TAG, "EVENT - onPageOfMomentsPulled");
   }

   @Subscribe public void onPullingPageOfMoments(MomentWarehouse.Events.PullingPageOfMoments event) {
      // Shows the refresh spinner while a page is being fetched, even if the user did not pull to
      // refresh.
      mSwipeRefreshLayout.setRefreshing(true);
      Log.v(TAG, "EVENT - onPullingPageOfMoments");
   }

   @Subscribe public void onMomentStored(MomentWarehouse.Events.MomentStored event) {
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onMomentStored");
   }

   @Subscribe public void onMomentListStored(BusEvents.MomentListStored event) {
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onMomentListStored");
   }

   @Subscribe public void onMomentDeleted(BusEvents.MomentDeleted event) {
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onMomentDeleted");
   }

   @Subscribe public void onFilterSubmitted(BusEvents.FilterSubmit filteredMoments) {
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onFilterSubmitted");
   }

   @Subscribe public void onFilterReset(BusEvents.FilterReset event) {
      mTimelineAdapter.update();
      Log.v(TAG, "EVENT - onFilterReset");
   }
}
