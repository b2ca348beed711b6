/*
 * Shows a compact card for one moment: a rounded map thumbnail of its location, its time and date,
 * and its text. Tapping the card opens MomentActivity for that moment. newInstance stores the
 * moment id in the arguments, and onCreate looks the moment up in the moment warehouse.
 * onCreateView then binds the views and fills them only if the moment was found.
 */
package com.renlezo.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.renlezo.Formats;
import com.renlezo.R;
import com.renlezo.model.Moment;
import com.renlezo.view.activity.MomentActivity;
import com.renlezo.view.transformation.RoundedTransformation;
import com.renlezo.warehouse.Warehouse;

public class MiniMomentFragment extends Fragment {
    @InjectView(R.id.iv_moment_map)
    ImageView viewMap;
    @InjectView(R.id.tv_moment_date)
    TextView viewDate;
    @InjectView(R.id.tv_moment_text)
    TextView viewText;
    private Long mMomentId;
    private Moment mMoment;

    public static MiniMomentFragment newInstance(Long momentId) {
        final MiniMomentFragment fragment = new MiniMomentFragment();
        final Bundle args = new Bundle();
        // momentId must be non-null, because putLong takes a primitive long and unboxes it here.
        args.putLong("key-moment-id", momentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 if the key is absent, and the lookup then uses id 0.
            mMomentId = getArguments().getLong("key-moment-id");
            mMoment = Warehouse.getInstance().getMomentWarehouse().getMoment(mMomentId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_mini_moment,
                container, false);
        ButterKnife.inject(this, layout);

        // A moment that was not found leaves the views at their layout defaults instead of
        // failing.
        if (mMoment != null) {
            initializeViews(mMoment);
        }

        return layout;
    }

    /**
     * Loads a 160x160 static map at zoom 16 for the moment's location and rounds it with
     * RoundedTransformation(8, 2). It then fills in the date and text.
     */
    private void initializeViews(Moment moment) {

        // Load and transform the map thumbnail with rounded corners
        Picasso.with(getActivity())
                .load(moment.getLocation().getStaticGoogleMapUri(160, 160, 16, false))
                .transform(new RoundedTransformation(8, 2))
                .into(viewMap);
        // Shows time first, then date, separated by one space, both formatted from the same
        // datetime in milliseconds.
        viewDate.setText(Formats.localTimeFormat.format(moment.getDatetime().getTime())
                + " "
                + Formats.localDateFormat.format(moment.getDatetime().getTime()));
        viewText.setText(moment.getText());
    }

    @OnClick(R.id.fl_mini_moment)
    void onClick() {
        final Intent intent = new Intent(getActivity(), MomentActivity.class);
        // Passes the stored id under "key-moment-id", the key this fragment itself read from its
        // arguments.
        intent.putExtra("key-moment-id", mMomentId);
        startActivity(intent);
    }
}
