/*
 * Shows the image at the URL from the arguments in a title-less, full-screen dialog with a
 * translucent background. onCreateDialog builds a RelativeLayout that holds a PhotoView, starts a
 * Picasso load into it and dismisses on any tap. mUrl is also written to the saved state.
 */
package com.renlezo.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDialogFragment extends DialogFragment {
    public static final String KEY_URL = "url_key";
    private String mUrl;

    /**
     * The URL is saved here, but onCreateDialog always reads it from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, mUrl);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.setCancelable(true);
        mUrl = getArguments().getString(KEY_URL);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PhotoView photoView = new PhotoView(getActivity());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(photoView);
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature must be requested before setContentView, or the window refuses it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Alpha 50 of 255 makes the gray backdrop about 20 percent opaque.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(50, 100, 100, 100)));
        // Set after the content view so the window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Picasso scales the image to fit inside 2048 by 2048 and keeps the aspect ratio; for
        // example, a 4096 by 1024 image becomes 2048 by 512.
        Picasso.with(getActivity())
                .load(mUrl)
                .resize(2048, 2048)
                .centerInside()
                .into(photoView);

        // A tap anywhere on the image closes the dialog.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
