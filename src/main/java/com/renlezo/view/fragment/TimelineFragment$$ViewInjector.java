package com.renlezo.view.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.renlezo.R;

/**
 * Binds the swipe layout and list by id. findRequiredView fails if either id is missing. reset
 * nulls both fields, so views from a destroyed layout are not kept.
 */
public class TimelineFragment$$ViewInjector<T extends TimelineFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.timeline_swipe_refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.timeline_swipe_refresh, "field 'mSwipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.lv_timeline, "field 'mTimelineGridView'");
    target.mTimelineGridView = (ListView) finder.castView(view, R.id.lv_timeline, "field 'mTimelineGridView'");
  }

  @Override public void reset(T target) {
    target.mSwipeRefreshLayout = null;
    target.mTimelineGridView = null;
  }
}
