/*
 * Runs the form for creating a new moment or editing an existing one: text, comma-separated tags,
 * date and time, permission groups, a public flag, attached images and a map location. When the
 * intent carries a moment id, onCreate fills the form from that stored moment; otherwise it waits
 * for the first device location fix to centre the map. Picked images appear at once with a
 * progress spinner and are uploaded one by one, and each ImageUploadRequestListener finds its
 * thumbnail by the index returned from addImageToContainer. Submitting first posts a new map
 * location if needed, then creates or updates the moment from the form fields and the images
 * already uploaded.
 */
package com.renlezo.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.renlezo.App;
import com.renlezo.Formats;
import com.renlezo.R;
import com.renlezo.model.Image;
import com.renlezo.model.Moment;
import com.renlezo.model.MomentForUpload;
import com.renlezo.model.PermissionGroup;
import com.renlezo.warehouse.Warehouse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CreateMomentActivity extends FragmentActivity {

    /**
     * Request code matched in onActivityResult to recognise the result of the chooser started by
     * dispatchAddMediaIntent.
     */
    private static final int REQUEST_MEDIA = 0x0100;
    private static final int REQUEST_LOCATION_ERROR = 0x0200;

    /**
     * Map heights in dp, passed to resize, which scales them by the display density; on a
     * density-2.0 screen the collapsed map is 128 px and the expanded one 576 px.
     */
    private static final int MAP_COLLAPSED = 64;
    private static final int MAP_EXPANDED = 288;
    private static final float MAP_DEFAULT_ZOOM = 16;
    private static final float MAP_DEFAULT_BEARING = 0;
    private static final float MAP_DEFAULT_TILT = 0;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same key for a value to come back.
     */
    public static final String KEY_IMAGE_URIS = "image_uris";
    public static final String KEY_TEMP_IMAGE_FILE_URI = "temp_image_file_uri";
    public static final String KEY_UPLOADED_IMAGES = "uploaded_images";


    private TimePickerDialog dialogTimePicker;
    @InjectView(R.id.b_date) Button viewDateButton;

    private DatePickerDialog dialogDatePicker;
    @InjectView(R.id.b_time) Button viewTimeButton;

    /**
     * Working date and time of the moment; it seeds the pickers and the button labels, and it is
     * the value prepareMomentForUpload sends.
     */
    private GregorianCalendar mDatetime;

    @InjectView(R.id.b_select_permission_groups) Button viewSelectPermissionGroupsButton;
    @InjectView(R.id.tb_is_public) ToggleButton viewIsPublicToggleButton;
    @InjectView(R.id.ib_add_media) ImageButton viewAddImageImageButton;
    @InjectView(R.id.et_moment_text) EditText viewMomentText;
    @InjectView(R.id.mactv_add_tag) MultiAutoCompleteTextView viewAddTag;
    @InjectView(R.id.ll_image_container) LinearLayout viewImageContainerLayout;
    @InjectView(R.id.hsv_image_container) HorizontalScrollView viewImageContainer;
    @InjectView(R.id.form_map_center_marker) ImageView viewMapCenterMarker;

    private View viewMapFragment;

    private Warehouse mWarehouse = Warehouse.getInstance();
    private SupportMapFragment mMapFragment;
    private GoogleMap mGoogleMap;

    private Moment mMoment;
    /**
     * Receives date and time picks through getLocalGregorianCalendar, but submission builds a
     * fresh MomentForUpload from mDatetime instead.
     */
    private MomentForUpload mMomentForUpload = new MomentForUpload();

    /**
     * Groups the user has ticked; showPermissionGroupsDialog matches them against
     * mPermissionGroups by id, not by object identity.
     */
    private PermissionGroup.List mSelectedPermissionGroups = new PermissionGroup.List();
    /**
     * File URI the camera is told to write to; saved in onSaveInstanceState so a camera result can
     * still find it after the activity is recreated.
     */
    private Uri mOutputFileUri;
    /**
     * Server-side images the moment will reference by id: an edited moment's existing images plus
     * each upload that succeeded.
     */
    private Image.List mUploadedImages = new Image.List();
    /**
     * Thumbnail frames in the order they were added; an index into this list is the image id
     * handed to ImageUploadRequestListener.
     */
    private ArrayList<View> mPickedImages = new ArrayList<>();
    /**
     * Local URIs of picked images, without duplicates, used to rebuild the thumbnails after
     * recreation.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<>();
    private Location mCurrentLocation;
    /**
     * Set once setLocationFromMap has made a new location; together with a null location id it
     * tells submitForm to post the location first.
     */
    private boolean mLocationChanged = false;
    private ProgressDialog mProgressDialog;
    /**
     * Whether the map is in its large, interactive state; map taps and submitForm branch on it.
     */
    private Boolean mMapExpanded = false;
    private MenuItem mMenuUploadMoment;
    private com.renlezo.model.Location mLocation;


    // permission groups offered in the selection dialog
    private final PermissionGroup.List mPermissionGroups =
            mWarehouse.getPermissionWarehouse().getGroups();

    private FragmentActivity mContext = this;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_MEDIA:
                if (resultCode == RESULT_OK) {
                    // A null result intent is taken as a camera capture, and so is a result whose
                    // action is ACTION_IMAGE_CAPTURE; any other result, including one with no
                    // action, is taken as a gallery pick.
                    boolean isCamera;

                    if (data == null) {
                        isCamera = true;
                    } else {
                        String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }

                    Uri selectedImageUri = null;
                    if (isCamera) {
                        // Camera results are read from the file URI prepared in
                        // dispatchAddMediaIntent rather than from the result intent.
                        selectedImageUri = mOutputFileUri;
                    }
                    else {
                        if (data == null) {
                            selectedImageUri = null;
                        } else {
                            selectedImageUri = data.getData();
                        }
                    }

                    if (selectedImageUri != null) {
                        // The MIME type comes from the content resolver, so a PNG is refused
                        // whatever its file name; the early return also skips the thumbnail and
                        // the upload.
                        String mimeType = mContext.getContentResolver().getType(selectedImageUri);
                        if ("image/png".equals(mimeType)) {
                            Toast.makeText(mContext, "Sorry, PNGs are not allowed.", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The thumbnail is added before the upload starts so its index can be
                        // passed to the listener, which later hides its spinner or removes it.
                        int imageId = addImageToContainer(selectedImageUri);
                        mWarehouse.uploadImage(selectedImageUri, new ImageUploadRequestListener(imageId));
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports a screen view to the analytics tracker each time the activity is created,
        // including after recreation.
        Tracker t = ((App) getApplication()).getTracker(App.TrackerName.APP_TRACKER);
        t.setScreenName("Create Moment");
        t.send(new HitBuilders.AppViewBuilder().build());

        setContentView(R.layout.activity_create_moment);

        // Must follow setContentView, because injection looks up views in the layout just set.
        ButterKnife.inject(this);

        // Get a handle to the map view fragment
        mMapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.form_map);
        viewMapFragment = mMapFragment.getView();
        // The map and its view are read once here; resize, expandMap and collapseMap all rely on
        // these handles.
        mGoogleMap = mMapFragment.getMap();
        mGoogleMap.setMyLocationEnabled(true);

        // A tap toggles the map. A tap on the collapsed map expands it for editing, and a tap
        // while expanded collapses it and takes the camera centre as the location, wherever the
        // tap landed.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener(){
            @Override
            public void onMapClick(LatLng latLng) {
                if (!mMapExpanded) {
                    expandMap();
                } else {
                    collapseMap();
                    setLocationFromMap();
                }
            }
        });

        // Starts collapsed, so the map is small, non-interactive and in the normal map type until
        // tapped.
        collapseMap();

        // no show keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        viewMomentText.requestFocus();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults the moment's time to now; editing overwrites it below with the stored datetime.
        mDatetime = (GregorianCalendar) GregorianCalendar.getInstance();

        if (! mWarehouse.checkAuthentication(this)) {
            finish();
        }

        // check if editing a moment
        Long id = getIntent().getLongExtra("key-moment-id", Moment.DEFAULT_MOMENT_ID_VALUE);
        // Only an id other than the default sentinel means an existing moment is being edited.
        if (id != null && ! id.equals(Moment.DEFAULT_MOMENT_ID_VALUE)) {
            // Loaded from the moment store by id; refresh is called before its fields are copied
            // into the form.
            mMoment = Warehouse.getInstance().getMomentWarehouse().getMoment(id);
            mMoment.refresh();
        }

        // if not editing, wait for location
        if (mMoment == null) {
            // center the map on the first known position
            mGoogleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // mLocationChanged stays false until a location is taken, so only the first
                    // fix moves the camera; the listener then removes itself so later fixes
                    // neither recentre the map nor replace the location.
                    if (!mLocationChanged) {

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(MAP_DEFAULT_ZOOM).build());
                        mGoogleMap.moveCamera(cameraUpdate);
                        // Takes the freshly centred camera target as the location, so a new moment
                        // has one without the user opening the map.
                        setLocationFromMap();
                        mGoogleMap.setOnMyLocationChangeListener(null);
                    }
                }
            });
        } else {
            getActionBar().setTitle(getString(R.string.title_activity_edit_moment));

            mDatetime.setTime(mMoment.getDatetime());
            mMomentForUpload.setDatetime(mDatetime);
            // Selection starts from the moment's own groups, so the dialog opens with them ticked.
            mSelectedPermissionGroups = mMoment.getPermissionGroupList();

            // insert image views
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Each existing image gets the same frame layout as a newly picked one, with its
            // spinner left as inflated. It is also counted as already uploaded, so its id is sent
            // again on update.
            for (final Image image : mMoment.getImages()) {
                ViewGroup viewGroupImageLayout =
                        (ViewGroup) layoutInflater.inflate(R.layout.layout_image_with_progress, null);

                mPickedImages.add(viewGroupImageLayout);
                viewImageContainerLayout.addView(viewGroupImageLayout, viewImageContainerLayout.getChildCount());

                final ImageView imageView = (ImageView) viewGroupImageLayout.findViewById(R.id.iv_image_for_upload);

                ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
                // Loading waits for the first layout pass because resize needs the ImageView's
                // real height; the listener removes itself so the image loads once.
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            String url = image.getFile().getIphone_pic().getUrl();
                            // Width is capped at 2048 px and height matches the view; centerInside
                            // keeps the aspect ratio within those bounds.
                            Picasso.with(mContext).load(url).
                                    resize(
                                            2048,
                                            imageView.getHeight()).
                                    centerInside().
                                    into(imageView);
                        }
                    });
                }

                mUploadedImages.add(image);
            }

            viewIsPublicToggleButton.setChecked(mMoment.isPublic());
            viewMomentText.setText(mMoment.getText());
            viewAddTag.setText(mMoment.getTagString());
            mLocation = mMoment.getLocation();

            // The camera animates to the stored location, and the marker shows the set state
            // because a location already exists.
            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(mLocation.getLatLng(), MAP_DEFAULT_ZOOM, MAP_DEFAULT_TILT, MAP_DEFAULT_BEARING));
            mGoogleMap.animateCamera(cameraUpdate);
            viewMapCenterMarker.setImageResource(R.drawable.moment_location_set);
        }

        // Splits the tag field on commas, matching the split in prepareMomentForUpload.
        viewAddTag.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        viewDateButton.setText(Formats.localDateFormat.format(mDatetime.getTime()));

        dialogDatePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picked date is written into both mMomentForUpload and mDatetime, keeping the
                // time of day; mDatetime is what gets sent.
                GregorianCalendar gC = mMomentForUpload.getLocalGregorianCalendar();
                gC.set(year, monthOfYear, dayOfMonth);
                mMomentForUpload.setDatetime(gC);
                viewDateButton.setText(Formats.localDateFormat.format(gC.getTime()));
                mDatetime.set(year, monthOfYear, dayOfMonth);
            }
        }, mDatetime.get(Calendar.YEAR), mDatetime.get(Calendar.MONTH), mDatetime.get(Calendar.DAY_OF_MONTH));

        // Years outside 2000 to 2020 cannot be picked; onDateClick sets the same range again
        // before each show.
        dialogDatePicker.setYearRange(2000, 2020);

        viewTimeButton.setText(Formats.localTimeFormat.format(mDatetime.getTime()));

        dialogTimePicker = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                GregorianCalendar gC = mMomentForUpload.getLocalGregorianCalendar();
                // Only hour and minute change; the date fields are read back from the same
                // calendar, so they are kept.
                gC.set(gC.get(Calendar.YEAR), gC.get(Calendar.MONTH), gC.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                mMomentForUpload.setDatetime(gC);
                viewTimeButton.setText(Formats.localTimeFormat.format(gC.getTime()));
                mDatetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mDatetime.set(Calendar.MINUTE, minute);
            }
        }, mDatetime.get(Calendar.HOUR_OF_DAY), mDatetime.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));


        // A null filter loads the initial suggestion cursor; typed text later goes to runQuery,
        // which returns a fresh cursor for the adapter to swap in.
        Cursor tagCursor = Warehouse.getInstance().getTagWarehouse().getTagsCursor(null);
        String[] tagCols = new String[] {"value"};
        int[] toViews = new int[] {android.R.id.text1};

        SimpleCursorAdapter tagAdapter = new SimpleCursorAdapter(this, // Context.
                android.R.layout.simple_spinner_dropdown_item, // Specify the row template
                tagCursor, // Pass in the cursor to bind to.
                tagCols, // Array of cursor columns to bind to.
                toViews, // Parallel array of which template objects to bind to those
                // columns.
                0); // No flags

        // Set the CursorToStringConverter, to provide the labels for the
        // choices to be displayed in the AutoCompleteTextView.
        tagAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                // The chosen suggestion is inserted as the text of the value column, the same
                // column bound in tagCols.
                return cursor.getString(cursor.getColumnIndex("value"));
            }
        });

        tagAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence s) {
                return Warehouse.getInstance().getTagWarehouse().getTagsCursor(s);
            }
        });

        // Set the adapter to our autocomplete view
        viewAddTag.setAdapter(tagAdapter);


        // Labels the permission button from the current selection, which is non-empty only when
        // editing.
        setPermissionButtonText();

        // Gives submitForm a dialog to call isShowing on before any progress dialog has been
        // shown.
        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the tag suggestions' cursor with the screen.
        ((SimpleCursorAdapter) viewAddTag.getAdapter()).changeCursor(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file URI, the picked image URIs and the uploaded images are saved here;
        // the selected permission groups and the location are not.
        outState.putParcelable(KEY_TEMP_IMAGE_FILE_URI, mOutputFileUri);
        outState.putParcelableArrayList(KEY_IMAGE_URIS, mImageUris);
        outState.putParcelableArrayList(KEY_UPLOADED_IMAGES, mUploadedImages);
    }

    private void setLocationFromMap() {
        // Always creates a new location without an id, so submitForm posts it before the moment.
        mLocation = new com.renlezo.model.Location();
        mLocation.setLatLng(mGoogleMap.getCameraPosition().target);
        // The label is the current time in milliseconds, so each taken location gets a distinct
        // label.
        mLocation.setLabel(String.valueOf(System.currentTimeMillis()));
        mLocationChanged = true;

        viewMapCenterMarker.setImageResource(R.drawable.moment_location_set);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mOutputFileUri = savedInstanceState.getParcelable(KEY_TEMP_IMAGE_FILE_URI);
        mImageUris = savedInstanceState.getParcelableArrayList(KEY_IMAGE_URIS);
        // The saved list already holds an edited moment's images, which onCreate added again.
        mUploadedImages.clear();
        mUploadedImages.addAll(savedInstanceState.<Image>getParcelableArrayList(KEY_UPLOADED_IMAGES));

        // Thumbnails are rebuilt from the URIs with hidden spinners and no upload is started.
        // addImageToContainer skips URIs already listed, so mImageUris does not grow.
        for (Uri imageUri : mImageUris) {
            addImageToContainer(imageUri, View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.create_moment, menu);
        // Kept so the upload item can be reached after the menu is built; it stays null until this
        // runs.
        mMenuUploadMoment = menu.findItem(R.id.upload_moment);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without saving, the upload item starts submission, and any other item goes
        // to the superclass.
        boolean handledItem = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.upload_moment:
                submitForm();
                break;
            default:
                handledItem = super.onOptionsItemSelected(item);
        }

        return handledItem;
    }

    @OnClick(R.id.b_time)
    public void onTimeClick() {
        // The time picker is reset to mDatetime before each show so it opens on the current
        // choice.
        dialogTimePicker.setStartTime(mDatetime.get(Calendar.HOUR_OF_DAY), mDatetime.get(Calendar.MINUTE));
        dialogTimePicker.show(getFragmentManager(), "timepicker");
    }

    @OnClick(R.id.b_date)
    public void onDateClick() {
        dialogDatePicker.setYearRange(2000,2020);
        dialogDatePicker.show(getFragmentManager(), "datepicker");
    }

    @OnClick(R.id.ib_add_media)
    public void dispatchAddMediaIntent() {
        // Builds a chooser around a gallery intent and adds one camera intent per installed camera
        // activity, all writing to the same temp file.
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");

        // Determine camera actions
        Intent chooserIntent=Intent.createChooser(galleryIntent, getResources().getString(R.string.moment_image_source_selector_title));
        try {
            // A new empty temp file in the public pictures directory is made on every tap, and its
            // URI replaces any earlier one.
            File image = File.createTempFile("photo_"+System.currentTimeMillis(), ".jpg", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            mOutputFileUri = Uri.fromFile(image);

            List<Intent> captureIntents = new ArrayList<>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);

            for (ResolveInfo res : listCam) {
                String packageName = res.activityInfo.packageName;
                // Each camera intent is pinned to one component so the chooser lists that activity
                // as its own entry.
                Intent cameraIntent = new Intent(captureIntent);
                ComponentName componentName = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
                cameraIntent.setComponent(componentName);
                cameraIntent.setPackage(packageName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                captureIntents.add(cameraIntent);
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents.toArray(new Parcelable[]{}));

        } catch (IOException e) {
            Crashlytics.log("Could not create image file for camera intent.");
            Toast.makeText(this, "Problem preparing camera file!", Toast.LENGTH_LONG).show();
        }
        // The result arrives in onActivityResult under REQUEST_MEDIA.
        startActivityForResult(chooserIntent, REQUEST_MEDIA);
    }


    private void setPermissionButtonText() {
        StringBuilder stringBuilder = new StringBuilder();

        // With groups A and B, the builder holds "A, B, " and deleting the char at length minus 2
        // removes the last comma, giving "A, B ".
        if (mSelectedPermissionGroups.size() > 0) {
            for (PermissionGroup pg : mSelectedPermissionGroups) {
                stringBuilder.append(pg.getGroup() + ", ");
            }
            // remove the trailing comma
            stringBuilder.deleteCharAt(stringBuilder.length() - 2);
            viewSelectPermissionGroupsButton.setText(stringBuilder.toString());
        } else {
            // With no selection the button shows the default prompt label.
            viewSelectPermissionGroupsButton.setText(R.string.button_label_choose_permission_groups);
        }
    }

    @OnClick(R.id.b_select_permission_groups)
    public void showPermissionGroupsDialog() {
        int count = mPermissionGroups.size();
        // The checked array runs parallel to mPermissionGroups: index i is ticked if any selected
        // group has the same id.
        boolean[] checkedPermissionGroups = new boolean[mPermissionGroups.size()];

        CharSequence[] permissionGroupNames = new CharSequence[count];
        for (int i = 0; i < count; i++) {
            PermissionGroup pg = mPermissionGroups.get(i);
            permissionGroupNames[i] = pg.getGroup();

            // check if selected
            checkedPermissionGroups[i] = false;
            for (PermissionGroup spg : mSelectedPermissionGroups) {
                if (spg.getId().equals(pg.getId())) {
                    checkedPermissionGroups[i] = true;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dialog_title_permission_group));
        // Each tick or untick updates mSelectedPermissionGroups at once and relabels the button,
        // so the Done button has nothing left to do.
        builder.setMultiChoiceItems(permissionGroupNames, checkedPermissionGroups, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    mSelectedPermissionGroups.add(mPermissionGroups.get(which));
                } else {
                    // find the permission group to remove
                    PermissionGroup g = null;
                    for (PermissionGroup spg : mSelectedPermissionGroups) {
                        if (spg.getId().equals(mPermissionGroups.get(which).getId())) {
                            g = spg;
                        }
                    }

                    if (g != null) {
                        mSelectedPermissionGroups.remove(g);
                    }
                }
                setPermissionButtonText();
            }
        });
        builder.setPositiveButton(R.string.button_label_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Touching outside closes the dialog; choices already made are kept because each tick was
        // applied on its own.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Expanding enlarges the map, enables gestures, zoom and the my-location button, and switches
     * to the hybrid type so the user can pick a spot.
     */
    private void expandMap() {
        mMapExpanded = true;
        resize(MAP_EXPANDED);
        viewMapCenterMarker.setImageResource(R.drawable.moment_location_edit);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Collapsing reverses expandMap: gestures, zoom and the my-location button are disabled and
     * the normal map type is restored.
     */
    private void collapseMap() {
        mMapExpanded= false;
        resize(MAP_COLLAPSED);
        viewMapCenterMarker.setImageResource(R.drawable.moment_location_default);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Animates the map fragment's view height from its current layout height to the given dp size
     * over 300 ms.
     */
    public void resize(int desiredHeightDp){

        // Get device-dependent pixel value for the desired height
        final int desiredHeightPx = Math.round(
                desiredHeightDp * mContext.getResources().getDisplayMetrics().density);

        final View fragmentView = mMapFragment.getView();
        assert fragmentView != null;
        Animation animation = new Animation()
        {
            // The starting height is captured when the animation object is built, not when it
            // starts.
            ViewGroup.LayoutParams mLP = fragmentView.getLayoutParams();
            int originalHeight = mLP.height;

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // At time 1 the exact target is set, avoiding rounding; going from 128 to 576 px,
                // at time 0.5 the height is 128 + 448 × 0.5 = 352.
                mLP.height = (interpolatedTime == 1.0f)
                        ? desiredHeightPx
                        : (int) (originalHeight + (desiredHeightPx - originalHeight) * interpolatedTime);

                // requestLayout makes the new height in the shared layout params take effect on
                // each frame.
                fragmentView.requestLayout();
            }


        };
        animation.setDuration(300);
        fragmentView.startAnimation(animation);
    }

    private int addImageToContainer(Uri uri) {
        return addImageToContainer(uri, View.VISIBLE);
    }

    /**
     * Inflates a thumbnail frame, appends it to the strip and to mPickedImages, and returns its
     * index there as the image id; the caller chooses whether the progress spinner shows.
     */
    private int addImageToContainer(Uri uri, int progressBarVisibility) {
        ViewGroup viewGroupImageLayout =
                (ViewGroup) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_image_with_progress, null);
        mPickedImages.add(viewGroupImageLayout);

        // A duplicate URI is listed once, but each call still adds a new frame.
        if (! mImageUris.contains(uri)) {
            mImageUris.add(uri);
        }

        viewGroupImageLayout.findViewById(R.id.progress_uploading_image).setVisibility(progressBarVisibility);
        viewImageContainerLayout.addView(viewGroupImageLayout, viewImageContainerLayout.getChildCount());
        // A new layout-change listener is added on every call, and each one scrolls the strip to
        // its right end so the newest thumbnail is visible.
        viewImageContainerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewImageContainer.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // The id is the index of this frame in mPickedImages: the first image gets 0, the next 1.
        int imageId = mPickedImages.size() - 1;
        final ImageView imageView = (ImageView) viewGroupImageLayout.findViewById(R.id.iv_image_for_upload);
        Uri imageUri = uri;

        // File URIs, such as the camera's output, are copied into the media store and the returned
        // content URI is used for display; if the file is not found, the original URI is kept.
        if ("file".equals(uri.getScheme())) {
            try {
                imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), uri.getPath(), null, null));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Crashlytics.log("Image file not found while converting file scheme to content");
                Toast.makeText(this, "Image not found, can not add to list", Toast.LENGTH_SHORT).show();
            }
        }

        final Uri fImageUri = imageUri;

        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Picasso.with(mContext).load(fImageUri).
                            resize(
                                    2048,
                                    imageView.getHeight()).
                            centerInside().
                            into(imageView);
                }
            });
        }
        return imageId;
    }


    /**
     * An expanded map is collapsed first and its centre taken as the location, so what the user
     * sees is what gets posted.
     */
    private void submitForm() {
        if (mMapExpanded) {
            collapseMap();
            setLocationFromMap();
        }

        // Only one progress dialog is shown; if one is already up, submission goes on without
        // another.
        if (! mProgressDialog.isShowing()) {
            new ProgressDialog(mContext);
            mProgressDialog =
                    ProgressDialog.show(mContext, null, "Posting Moment", true);
        }

        // Without a location nothing is sent and the progress dialog closes.
        if (mLocation == null) {
            Toast.makeText(mContext, "Moment missing location!", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        } else {
            // A location made from the map has no id until posted. submitLocation posts it and
            // calls submitForm again with the server's location, which reaches submitMoment once
            // it has an id.
            if (mLocationChanged && mLocation.getId() == null) {
                submitLocation();
            } else {
                submitMoment();
            }
        }
    }

    private void submitLocation() {
        Toast.makeText(mContext, "Posting location..!", Toast.LENGTH_SHORT).show();
        // On success the posted location is stored locally and replaces mLocation, then submitForm
        // runs again; on failure the progress dialog is dismissed and the form stays open.
        Warehouse.getInstance().getLocationWarehouse().postLocation(mLocation, new RequestListener<com.renlezo.model.Location>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(mContext, "Location post error.", Toast.LENGTH_SHORT).show();
                mProgressDialog.dismiss();
            }

            @Override
            public void onRequestSuccess(com.renlezo.model.Location location) {
                Warehouse.getInstance().getLocationWarehouse().storeLocation(location);
                mLocation = location;
                submitForm();
            }
        });
    }


    private void submitMoment() {
        // A null mMoment means a new moment is created; otherwise the edited moment is updated by
        // id. In both cases success closes the activity and failure leaves the form open.
        if (mMoment == null) {
            Toast.makeText(mContext, "Uploading moment...", Toast.LENGTH_SHORT).show();
            Warehouse.getInstance().getMomentWarehouse().createMoment(prepareMomentForUpload(), new RequestListener<Moment>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Toast.makeText(mContext, "Upload error.", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onRequestSuccess(Moment moment) {
                    mProgressDialog.dismiss();
                    finish();
                }
            });
        } else {
            Toast.makeText(mContext, "Updating moment...", Toast.LENGTH_SHORT).show();
            Warehouse.getInstance().getMomentWarehouse().updateMoment(mMoment.getId(), prepareMomentForUpload(), new RequestListener<Moment>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    Toast.makeText(mContext, "Update error", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onRequestSuccess(Moment moment) {
                    mProgressDialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * Builds the upload from the live form: mDatetime, the text, the location id, the ids of all
     * uploaded images, trimmed non-empty tags and the selected group ids.
     */
    private MomentForUpload prepareMomentForUpload() {
        MomentForUpload momentForUpload = new MomentForUpload();
        momentForUpload.setDatetime(mDatetime);
        momentForUpload.setText(viewMomentText.getText().toString());
        momentForUpload.setLocation_id(mLocation.getId());
        for (Image image : mUploadedImages) {
            momentForUpload.addImageId(image.getId());
        }
        // Splitting "a, b,,c" gives "a", " b", "" and "c"; trimming and skipping empty entries
        // yields the tags a, b and c.
        for (String tag : viewAddTag.getText().toString().split(",")) {
            if (!tag.trim().isEmpty()) {
                momentForUpload.addTag(tag.trim());
            }
        }
        for (PermissionGroup pg : mSelectedPermissionGroups) {
            momentForUpload.addPermissionGroupId(pg.getId());
        }
        momentForUpload.setIs_public(viewIsPublicToggleButton.isChecked());
        return momentForUpload;
    }


    /**
     * Listens for one image upload and finds that image's thumbnail by the index it was given.
     */
    private class ImageUploadRequestListener implements RequestListener<Image> {

        private Integer mImageId;

        private ImageUploadRequestListener(Integer imageId) {
            mImageId = imageId;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            // On failure the frame is taken out of the image strip and the list, and the image
            // never joins mUploadedImages, so it is not sent with the moment.
            View imageFrame = mPickedImages.get(mImageId);
            ((ViewGroup) imageFrame.getParent()).removeView(imageFrame);
            mPickedImages.remove(mImageId);
            Toast.makeText(App.getContext(), "UPLOAD FAILED", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRequestSuccess(Image image) {
            // On success the spinner is hidden and the image joins mUploadedImages, whose ids go
            // with the moment.
            mPickedImages.get(mImageId)
                    .findViewById(R.id.progress_uploading_image)
                    .setVisibility(View.GONE);

            Toast.makeText(App.getContext(), "UPLOAD SUCESSFUL", Toast.LENGTH_SHORT).show();
            mUploadedImages.add(image);
        }
    }
}
