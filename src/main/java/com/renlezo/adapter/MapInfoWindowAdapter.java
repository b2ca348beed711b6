/*
 * Builds the Google Maps info window for a marker that stands for a Moment. Two caller-owned maps
 * take the marker to a moment id and the id to a Moment, so both must hold the marker before its
 * window opens. The window shows the author's avatar, the moment's date and time, its text, one
 * tag view per tag and, if the moment has images, its first image. Because the map draws an info
 * window once, the image callback re-shows the window when a network load finishes after the view
 * was returned.
 */
package com.renlezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renlezo.R;
import com.renlezo.model.Image;
import com.renlezo.model.Moment;
import com.renlezo.model.User;

import java.text.DateFormat;
import java.util.HashMap;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    final Context context;
    final HashMap<Marker, Long> markerToMomentIdMap;
    final HashMap<Long, Moment> momentIdToMomentMap;
    final LayoutInflater inflater;

    /**
     * Both maps are held by reference, so entries the caller adds later are seen here.
     */
    public MapInfoWindowAdapter(Context context, HashMap<Marker, Long> markerToMomentIdMap, HashMap<Long, Moment> momentIdToMomentMap) {
        this.context = context;
        this.markerToMomentIdMap = markerToMomentIdMap;
        this.momentIdToMomentMap = momentIdToMomentMap;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // This means that getInfoContents will be called.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {

        // Two lookups run, marker to moment id and then id to Moment. A marker missing from either
        // map yields null, which the assert below checks only when assertions are enabled.
        final Moment moment = momentIdToMomentMap.get(markerToMomentIdMap.get(marker));

        @SuppressWarnings("ConstantConditions")
        ViewGroup infoRoot = (ViewGroup) inflater.inflate(R.layout.layout_map_info_window, null);

        assert infoRoot != null;

        ImageView avatarView = (ImageView) infoRoot.findViewById(R.id.iv_avatar);
        assert moment != null;
        User user = moment.getUser();

        String url = user.getSmallProfilePic();

        Picasso.with(context)
                .load(url)
                .into(avatarView);

        TextView datetimeView = (TextView) infoRoot.findViewById(R.id.tv_datetime);
        datetimeView.setText(DateFormat.getDateTimeInstance().format(moment.getDatetime().getTime()));

        TextView momentTextView = (TextView) infoRoot.findViewById(R.id.tv_moment_text);
        momentTextView.setText(moment.getText());

        LinearLayout tagContainerLinearLayout = (LinearLayout) infoRoot.findViewById(R.id.ll_tag_container);

        // The container is emptied before tags are added, so only this moment's tags appear.
        tagContainerLinearLayout.removeAllViews();

        for (String tag : moment.getTags()) {
            final ViewGroup viewGroupTagLayout = (ViewGroup) inflater.inflate(R.layout.layout_tag, null);
            assert viewGroupTagLayout != null;
            TextView viewTag = (TextView) viewGroupTagLayout.findViewById(R.id.tv_tag);
            viewTag.setText(tag);

            tagContainerLinearLayout.addView(viewGroupTagLayout);
        }

        if (moment.hasImages()) {
            ImageView imageView = (ImageView) infoRoot.findViewById(R.id.iv_image);
            assert imageView != null;

            // Only the first image in the collection's iteration order is shown, at its bounded
            // size.
            final Image image = moment.getImages().iterator().next();
            final String imageUrl = image.getFile().getBounded().getUrl();

            // The callback is created before into(), so a synchronous cache hit reaches it while
            // mLoadedLater is still false.
            ImageLoadedCallback callback = new ImageLoadedCallback(marker);
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder_image)
                    .into(imageView, callback);
            // An image from the memory cache is handed over before into() returns, already in
            // this view, so only a later load shows the window again.
            callback.mLoadedLater = true;
        }

        infoRoot.setFocusable(false);

        return infoRoot;
    }

    /**
     * Holds the marker whose window needs refreshing once Picasso finishes. mLoadedLater starts
     * false and is set by getInfoContents right after into() returns.
     */
    private class ImageLoadedCallback implements Callback {
        Marker mMarker;
        boolean mLoadedLater;

        private ImageLoadedCallback(Marker marker) {
            mMarker = marker;
        }

        @Override
        public void onSuccess() {
            // Re-show the info window so it picks up the loaded image
            if (mLoadedLater && mMarker.isInfoWindowShown()) {
                // The isInfoWindowShown check keeps a window the user closed from reopening.
                // Showing it again calls getInfoContents, which rebuilds the view and gets the
                // image from the memory cache with mLoadedLater still false, so the refresh does
                // not repeat.
                mMarker.hideInfoWindow();
                mMarker.showInfoWindow();
            }
        }

        @Override
        public void onError() {
        }
    }
}
