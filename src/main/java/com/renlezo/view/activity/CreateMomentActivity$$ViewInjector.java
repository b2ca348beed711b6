/*
 * Binds the views of a CreateMomentActivity to its fields and wires four of them to click
 * handlers. inject looks up each view by id in the source, casts it to the field's type and stores
 * it on the target. reset nulls the same ten fields again. The description strings passed to the
 * finder name the field and method each lookup serves, so a missing or mistyped view can be
 * reported against them.
 */
package com.renlezo.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renlezo.R;

public class CreateMomentActivity$$ViewInjector<T extends CreateMomentActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so the layout must already be set when this runs; the activity
   * injects right after setContentView.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One view reference serves both the field and the click listener, so a button's field and its
    // handler always refer to the same widget.
    view = finder.findRequiredView(source, R.id.b_date, "field 'viewDateButton' and method 'onDateClick'");
    target.viewDateButton = finder.castView(view, R.id.b_date, "field 'viewDateButton'");
    // DebouncingOnClickListener filters out taps that arrive in quick succession, so a double tap
    // triggers the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.b_time, "field 'viewTimeButton' and method 'onTimeClick'");
    target.viewTimeButton = finder.castView(view, R.id.b_time, "field 'viewTimeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTimeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.b_select_permission_groups, "field 'viewSelectPermissionGroupsButton' and method 'showPermissionGroupsDialog'");
    target.viewSelectPermissionGroupsButton = finder.castView(view, R.id.b_select_permission_groups, "field 'viewSelectPermissionGroupsButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showPermissionGroupsDialog();
        }
      });
    // The public toggle and the views after it get only a field, with no click listener.
    view = finder.findRequiredView(source, R.id.tb_is_public, "field 'viewIsPublicToggleButton'");
    target.viewIsPublicToggleButton = finder.castView(view, R.id.tb_is_public, "field 'viewIsPublicToggleButton'");
    view = finder.findRequiredView(source, R.id.ib_add_media, "field 'viewAddImageImageButton' and method 'dispatchAddMediaIntent'");
    target.viewAddImageImageButton = finder.castView(view, R.id.ib_add_media, "field 'viewAddImageImageButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.dispatchAddMediaIntent();
        }
      });
    view = finder.findRequiredView(source, R.id.et_moment_text, "field 'viewMomentText'");
    target.viewMomentText = finder.castView(view, R.id.et_moment_text, "field 'viewMomentText'");
    view = finder.findRequiredView(source, R.id.mactv_add_tag, "field 'viewAddTag'");
    target.viewAddTag = finder.castView(view, R.id.mactv_add_tag, "field 'viewAddTag'");
    view = finder.findRequiredView(source, R.id.ll_image_container, "field 'viewImageContainerLayout'");
    target.viewImageContainerLayout = finder.castView(view, R.id.ll_image_container, "field 'viewImageContainerLayout'");
    view = finder.findRequiredView(source, R.id.hsv_image_container, "field 'viewImageContainer'");
    target.viewImageContainer = finder.castView(view, R.id.hsv_image_container, "field 'viewImageContainer'");
    view = finder.findRequiredView(source, R.id.form_map_center_marker, "field 'viewMapCenterMarker'");
    target.viewMapCenterMarker = finder.castView(view, R.id.form_map_center_marker, "field 'viewMapCenterMarker'");
  }

  /**
   * Clears exactly the fields inject set, dropping the view references; listeners already attached
   * to those views stay attached.
   */
  @Override public void reset(T target) {
    target.viewDateButton = null;
    target.viewTimeButton = null;
    target.viewSelectPermissionGroupsButton = null;
    target.viewIsPublicToggleButton = null;
    target.viewAddImageImageButton = null;
    target.viewMomentText = null;
    target.viewAddTag = null;
    target.viewImageContainerLayout = null;
    target.viewImageContainer = null;
    target.viewMapCenterMarker = null;
  }
}
