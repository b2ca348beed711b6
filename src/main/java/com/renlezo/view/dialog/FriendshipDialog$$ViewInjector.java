/*
 * Binds the two views that FriendshipDialog marks with @InjectView. inject finds the handle field
 * and the permission-group spinner in the source, casts them and stores them in the target's
 * package-visible fields. reset clears both references.
 */
package com.renlezo.view.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.renlezo.R;

public class FriendshipDialog$$ViewInjector<T extends com.renlezo.view.dialog.FriendshipDialog> implements ButterKnife.Injector<T> {
      @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name goes into the error ButterKnife raises when a required view is missing
    // from the source.
    view = finder.findRequiredView(source, R.id.et_handle, "field 'viewHandle'");
    target.viewHandle = finder.castView(view, R.id.et_handle, "field 'viewHandle'");
    view = finder.findRequiredView(source, R.id.s_permission_groups, "field 'viewPermissionGroupSpinner'");
    target.viewPermissionGroupSpinner = finder.castView(view, R.id.s_permission_groups, "field 'viewPermissionGroupSpinner'");
  }

  /**
   * Nulling the fields drops the references to views that belong to a torn-down layout.
   */
  @Override public void reset(T target) {
    target.viewHandle = null;
    target.viewPermissionGroupSpinner = null;
  }
}
