/*
 * Binds the view with id progress to the fragment's viewProgressBar field when views are injected,
 * and clears that field again when the binding is reset.
 */
package com.renlezo.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.renlezo.R;

public class MomentMapFragment$$ViewInjector<T extends MomentMapFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'viewProgressBar'");
    target.viewProgressBar = finder.castView(view, R.id.progress, "field 'viewProgressBar'");
  }

  @Override public void reset(T target) {
    target.viewProgressBar = null;
  }
}
