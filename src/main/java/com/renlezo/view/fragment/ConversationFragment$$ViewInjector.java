/*
 * Binds a ConversationFragment to its layout: inject finds the comment ListView and stores it in
 * viewCommentList, then makes the add-comment button call addComment. reset clears only the list
 * field.
 */
package com.renlezo.view.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.renlezo.R;

public class ConversationFragment$$ViewInjector<T extends ConversationFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_conversation_comment_container, "field 'viewCommentList'");
    target.viewCommentList = finder.castView(view, R.id.lv_conversation_comment_container, "field 'viewCommentList'");
    // findRequiredView fails instead of returning null when an id is absent, so the layout must
    // contain both views.
    view = finder.findRequiredView(source, R.id.b_add_comment, "method 'addComment'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.addComment();
        }
      });
  }

  @Override public void reset(T target) {
    target.viewCommentList = null;
  }
}
