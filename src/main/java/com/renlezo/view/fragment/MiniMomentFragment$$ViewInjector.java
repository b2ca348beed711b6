/*
 * Binds a MiniMomentFragment to its layout: inject finds the map image, date and text views and
 * stores them in viewMap, viewDate and viewText, then makes clicks on the fl_mini_moment container
 * call onClick. reset nulls the three view fields.
 */
package com.renlezo.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.renlezo.R;

public class MiniMomentFragment$$ViewInjector<T extends MiniMomentFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_moment_map, "field 'viewMap'");
    target.viewMap = finder.castView(view, R.id.iv_moment_map, "field 'viewMap'");
    view = finder.findRequiredView(source, R.id.tv_moment_date, "field 'viewDate'");
    target.viewDate = finder.castView(view, R.id.tv_moment_date, "field 'viewDate'");
    view = finder.findRequiredView(source, R.id.tv_moment_text, "field 'viewText'");
    target.viewText = finder.castView(view, R.id.tv_moment_text, "field 'viewText'");
    view = finder.findRequiredView(source, R.id.fl_mini_moment, "method 'onClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onClick();
        }
      });
  }

  @Override public void reset(T target) {
    target.viewMap = null;
    target.viewDate = null;
    target.viewText = null;
  }
}
