/*
 * Binds the filter dialog's seven form widgets to the fragment's fields by layout id, and routes
 * clicks on the two date buttons to the fragment's date handlers. The reset method clears those
 * same fields.
 */
package com.renlezo.view.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renlezo.R;

/** Easy injection. */
public class MomentFilterDialogFragment$$ViewInjector<T extends com.renlezo.view.dialog.MomentFilterDialogFragment> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView throws when the id is missing from source, and the quoted description
   * names the field in that error. castView then casts the view to the field's declared type. One
   * local view variable is reused, so each cast and listener must use it before the next lookup
   * replaces it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_handle, "field 'viewHandles'");
    target.viewHandles = finder.castView(view, R.id.et_handle, "field 'viewHandles'");
    view = finder.findRequiredView(source, R.id.et_tags, "field 'viewTags'");
    target.viewTags = finder.castView(view, R.id.et_tags, "field 'viewTags'");
    view = finder.findRequiredView(source, R.id.b_date_after, "field 'viewAfterButton' and method 'onAfterDateClick'");
    target.viewAfterButton = finder.castView(view, R.id.b_date_after, "field 'viewAfterButton'");
    // DebouncingOnClickListener ignores clicks that arrive before the main thread runs its
    // re-enable step. A quick double tap therefore opens only one date picker.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAfterDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.b_date_before, "field 'viewBeforeButton' and method 'onBeforeDateClick'");
    target.viewBeforeButton = finder.castView(view, R.id.b_date_before, "field 'viewBeforeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBeforeDateClick();
        }
      });
    view = finder.findRequiredView(source, R.id.s_public, "field 'viewPublicSwitch'");
    target.viewPublicSwitch = finder.castView(view, R.id.s_public, "field 'viewPublicSwitch'");
    view = finder.findRequiredView(source, R.id.toggle_mine, "field 'myOwnMomentsToggleButton'");
    target.myOwnMomentsToggleButton = finder.castView(view, R.id.toggle_mine, "field 'myOwnMomentsToggleButton'");
    view = finder.findRequiredView(source, R.id.ll_permission_groups_container, "field 'viewPermissionGroupsContainer'");
    target.viewPermissionGroupsContainer = finder.castView(view, R.id.ll_permission_groups_container, "field 'viewPermissionGroupsContainer'");
  }

  /**
   * Nulls exactly the seven fields set in inject, so the fragment stops holding the views. The
   * click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.viewHandles = null;
    target.viewTags = null;
    target.viewAfterButton = null;
    target.viewBeforeButton = null;
    target.viewPublicSwitch = null;
    target.myOwnMomentsToggleButton = null;
    target.viewPermissionGroupsContainer = null;
  }
}
