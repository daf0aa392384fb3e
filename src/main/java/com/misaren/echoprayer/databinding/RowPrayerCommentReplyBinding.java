/*
 * Exposes the second-level indicator and the text view of a reply prompt row as final fields,
 * which the subclass fills after mapping the inflated layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Reply prompt under a comment.
 */
public abstract class RowPrayerCommentReplyBinding extends ViewDataBinding {
  public final View secondLevelIndicator;

  public final TextView textView;

  protected RowPrayerCommentReplyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View secondLevelIndicator, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.secondLevelIndicator = secondLevelIndicator;
    this.textView = textView;
  }
}
