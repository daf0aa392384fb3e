/*
 * Gives callers the message text view and the divider of an empty-results row as final fields, set
 * by the subclass.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_empty_results.xml, the empty-results message row, with an optional divider.
 */
public abstract class RowFeedEmptyResultsBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  public final View divider;

  public final TextView textView;

  protected RowFeedEmptyResultsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.textView = textView;
  }
}
