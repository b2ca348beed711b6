/*
 * Shows moments on a Google map and redraws them when bus events change which moments are mapped.
 * onCreateView takes the map from the child map fragment, wraps it in a MapManager and places the
 * camera, using either saved state or the device's last known location. onSaveInstanceState stores
 * the camera so the next onCreateView can restore it. Bus handlers run only between onResume and
 * onPause, and each one ends with MapManager.update() so the map is redrawn.
 */
package com.renlezo.view.fragment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;
import com.renlezo.App;
import com.renlezo.MapManager;
import com.renlezo.R;
import com.renlezo.bus.BusEvents;
import com.renlezo.bus.BusProvider;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentFilter;
import com.renlezo.view.dialog.MomentFilterDialogFragment;
import com.renlezo.warehouse.Warehouse;

public class MomentMapFragment extends Fragment {

   private static final String TAG = "MomentMapFragment";
   public static final int REQUEST_CODE = 41417;

   /**
    * Zoom used when no saved camera exists; the closer MAPPED_MOMENT_ZOOM_LEVEL of 16 is used when
    * focusing on a single moment.
    */
   private static final float DEFAULT_ZOOM_LEVEL = 12;
   private static final float MAPPED_MOMENT_ZOOM_LEVEL = 16;
   /**
    * Bundle key written by onSaveInstanceState and read back by restoreCameraPosition.
    */
   private static final String KEY_LAST_CAMERA_POSITION = "last-camera-position";

   GoogleMap mGoogleMap;
   MapManager mMapManager;

   @InjectView(R.id.progress) ProgressBar viewProgressBar;

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      Log.v(TAG, "setUserVisibleHint()");
      super.setUserVisibleHint(isVisibleToUser);
      // The analytics screen view is sent only when the fragment becomes visible, not when it is
      // hidden again.
      if (isVisibleToUser) {
         Tracker t = ((App) App.getContext()).getTracker(App.TrackerName.APP_TRACKER);
         t.setScreenName("Map");
         t.send(new HitBuilders.AppViewBuilder().build());
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Log.v(TAG, "onCreateView()");

      View view = inflater.inflate(R.layout.fragment_moment_map, container, false);
      ButterKnife.inject(this, view);

      SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map_fragment);

      // The progress bar is hidden right after injection, and nothing in this class makes it
      // visible again.
      viewProgressBar.setVisibility(View.GONE);
      // mGoogleMap must be assigned before the MapManager is built and before
      // restoreCameraPosition runs, because both use it.
      mGoogleMap = mapFragment.getMap();
      mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
      mMapManager = MapManager.forGoogleMap(getActivity(), mGoogleMap);
      restoreCameraPosition(savedInstanceState);

      return view;
   }

   @Override
   public void onStart() {
      super.onStart();
      setHasOptionsMenu(true);
      // Turns on the my-location layer and its button each time the fragment starts.
      mGoogleMap.setMyLocationEnabled(true);
      mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
   }

   @Override
   public void onResume() {
      Log.v(TAG, "onResume()");
      super.onResume();
      // Registering here and unregistering in onPause means the @Subscribe handlers below only
      // receive events while the fragment is resumed.
      BusProvider.getInstance().register(this);
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      Log.v(TAG, "onSaveInstanceState()");
      super.onSaveInstanceState(outState);
      // Saves the current camera so that a recreated view can animate back to the same place and
      // zoom.
      outState.putParcelable(KEY_LAST_CAMERA_POSITION, mGoogleMap.getCameraPosition());
   }

   @Override
   public void onPause() {
      Log.v(TAG, "onPause()");
      super.onPause();
      BusProvider.getInstance().unregister(this);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      Log.v(TAG, "onCreateOptionsMenu()");
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.map, menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Log.v(TAG, "onOptionsItemSelected()");
      boolean handled;
      switch(item.getItemId()) {
         case R.id.menu_action_map_filter:
            displayMapFilterDialog();
            handled = true;
            break;
         default:
            handled = super.onOptionsItemSelected(item);
            break;
      }
      return handled;
   }

   /**
    * EVENT FROM WHEN THE USER HAS SELECTED A FILTER AND EXITED THE FILTER POPUP
    */
   @Subscribe public void onFilterSubmitted(BusEvents.FilterSubmit filterSubmit) {
      Toast.makeText(getActivity(), "Moving for timeline", Toast.LENGTH_SHORT).show();
      Log.v(TAG, "EVENT - onFilterSubmitted");
      // The event object itself is not read here; the map is redrawn through MapManager.update().
      mMapManager.update();
   }

   /**
    * EVENT FROM WHEN THE USER HAS SELECTED TO RESET A FILTER FROM THE FILTER POPUP
    */
   @Subscribe public void onFilterReset(BusEvents.FilterReset filterReset) {
      Log.v(TAG, "EVENT - onFilterReset");
      mMapManager.update();
   }

   /**
    * EVENT REQUESTING THAT A MOMENT BE SHOWN ON THE MAP
    */
   @Subscribe public void onRequestToMapMoment(BusEvents.MapMoment mapMoment) {
      Moment moment = mapMoment.getData();

      // Animate to the selected moment
      LatLng momentLatLng = moment.getLocation().getLatLng();
      // A moment without coordinates leaves the camera where it is, but the filtering below still
      // runs. For example, a moment at a given LatLng centres the camera there at zoom 16.
      if (momentLatLng != null) {
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(momentLatLng, MAPPED_MOMENT_ZOOM_LEVEL);
         CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
         mGoogleMap.animateCamera(cameraUpdate);
      }

      // then filter moments on the map
      MomentFilter momentFilter = MomentFilter.createMapFilter(moment);
      // The filter is stored before update() runs, so the redraw picks up the new filter rather
      // than the old one.
      Warehouse.getInstance().getMomentWarehouse().setMapFilter(momentFilter);
      mMapManager.update();
   }

   private void displayMapFilterDialog() {
      Log.v(TAG, "displayMapFilterDialog()");
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      // The tag lookup stops a second filter dialog from being stacked. TimelineFragment uses the
      // same tag on the activity's fragment manager, so an open dialog from either fragment blocks
      // a new one from the other.
      Fragment fragment = fragmentManager.findFragmentByTag("filter-dialog-fragment-tag");
      if (null == fragment) {
         DialogFragment dialogFragment = new MomentFilterDialogFragment();
         Bundle args = new Bundle();
         // Tells the dialog it is filtering the map rather than the timeline.
         args.putInt("filter-dialog-type-key", MomentFilterDialogFragment.TYPE_MAP);
         dialogFragment.setArguments(args);
         dialogFragment.show(getActivity().getSupportFragmentManager(), "filter-dialog-fragment-tag");
      }
   }

   private void restoreCameraPosition(Bundle savedInstanceState) {
      Log.v(TAG, "restoreCameraPosition()");
      // After recreation, the camera saved in onSaveInstanceState is animated back into view.
      if (null != savedInstanceState) {
         CameraPosition cameraPosition = savedInstanceState.getParcelable(KEY_LAST_CAMERA_POSITION);
         mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
      } else {
         LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
         // The passive provider only returns a fix that was already obtained, so this can be null
         // when no location is known.
         Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
         // Falls back to 0,0 when no location is known. For example, a null location gives a
         // camera at 0.0, 0.0 with zoom 12.
         LatLng latLng = new LatLng(0.0, 0.0);
         if (null != location) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            latLng = new LatLng(lat, lng);
         }
         CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, DEFAULT_ZOOM_LEVEL);
         CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
         mGoogleMap.animateCamera(cameraUpdate);
      }
   }
}
