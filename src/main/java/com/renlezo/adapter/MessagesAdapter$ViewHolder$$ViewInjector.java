/*
 * Fills the five view fields of a MessagesAdapter.ViewHolder from a row view for
 * ButterKnife.inject. inject looks up each id in the source and names the field in the message if
 * one is missing, then casts the view to the field's type. reset clears the same five fields. The
 * ids and field names must match the @InjectView annotations in the ViewHolder.
 */
package com.renlezo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renlezo.R;

public class MessagesAdapter$ViewHolder$$ViewInjector<T extends com.renlezo.adapter.MessagesAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, so a layout lacking any of
    // these ids fails at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tv_message_title, "field 'viewMessageTitle'");
    target.viewMessageTitle = finder.castView(view, R.id.tv_message_title, "field 'viewMessageTitle'");
    view = finder.findRequiredView(source, R.id.tv_last_message_subtitle, "field 'viewMessageSubtitle'");
    target.viewMessageSubtitle = finder.castView(view, R.id.tv_last_message_subtitle, "field 'viewMessageSubtitle'");
    view = finder.findRequiredView(source, R.id.tv_message_text, "field 'viewMessageText'");
    target.viewMessageText = finder.castView(view, R.id.tv_message_text, "field 'viewMessageText'");
    view = finder.findRequiredView(source, R.id.tv_message_datetime, "field 'viewMessageDatetime'");
    target.viewMessageDatetime = finder.castView(view, R.id.tv_message_datetime, "field 'viewMessageDatetime'");
    view = finder.findRequiredView(source, R.id.group_indicator, "field 'conversationTypeIndicator'");
    target.conversationTypeIndicator = finder.castView(view, R.id.group_indicator, "field 'conversationTypeIndicator'");
  }

  /**
   * Sets every field back to null so the holder no longer references the row's views.
   */
  @Override public void reset(T target) {
    target.viewMessageTitle = null;
    target.viewMessageSubtitle = null;
    target.viewMessageText = null;
    target.viewMessageDatetime = null;
    target.conversationTypeIndicator = null;
  }
}
