/*
 * Binds the eight views of one timeline row to the fields of a TimelineAdapter view holder. inject
 * looks each view up by resource id in the given source and casts it to the field's type, and
 * findRequiredView rejects a view that is missing from the layout. reset sets every bound field
 * back to null so the holder no longer refers to the row's views.
 */
package com.renlezo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renlezo.R;

public class TimelineAdapter$ViewHolder$$ViewInjector<T extends TimelineAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'avatarImage'");
    target.avatarImage = finder.castView(view, R.id.iv_avatar, "field 'avatarImage'");
    view = finder.findRequiredView(source, R.id.datetime, "field 'datetime'");
    target.datetime = finder.castView(view, R.id.datetime, "field 'datetime'");
    view = finder.findRequiredView(source, R.id.handle, "field 'handle'");
    target.handle = finder.castView(view, R.id.handle, "field 'handle'");
    view = finder.findRequiredView(source, R.id.text, "field 'momentText'");
    target.momentText = finder.castView(view, R.id.text, "field 'momentText'");
    // permissionsLayout is declared as a plain View, so the found view is assigned without a cast.
    view = finder.findRequiredView(source, R.id.permissions_layout, "field 'permissionsLayout'");
    target.permissionsLayout = view;
    view = finder.findRequiredView(source, R.id.permission_groups, "field 'permissions'");
    target.permissions = finder.castView(view, R.id.permission_groups, "field 'permissions'");
    view = finder.findRequiredView(source, R.id.ll_tag_container, "field 'tagContainer'");
    target.tagContainer = finder.castView(view, R.id.ll_tag_container, "field 'tagContainer'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'momentImage'");
    target.momentImage = finder.castView(view, R.id.iv_image, "field 'momentImage'");
  }

  /**
   * Clears exactly the eight fields that inject sets, so a field added to one method has to be
   * added to the other.
   */
  public void reset(T target) {
    target.avatarImage = null;
    target.datetime = null;
    target.handle = null;
    target.momentText = null;
    target.permissionsLayout = null;
    target.permissions = null;
    target.tagContainer = null;
    target.momentImage = null;
  }
}
