/*
 * Binds the swipe-to-refresh layout and the timeline ListView to the fragment's fields by id when
 * views are injected.
 */
package com.renlezo.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.renlezo.R;

public class TimelineFragment$$ViewInjector<T extends TimelineFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline_swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.timeline_swipe_refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.lv_timeline, "field 'mTimelineListView'");
    target.mTimelineListView = finder.castView(view, R.id.lv_timeline, "field 'mTimelineListView'");
  }

  /**
   * Clears both bound view fields, so the fragment no longer holds the views after a reset.
   */
  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mTimelineListView = null;
  }
}
