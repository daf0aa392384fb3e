/*
 * Holds the terms note's TextView as a final field. It is set once by the constructor, which
 * RowFeedTosBindingImpl calls with slot 1 of its array.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_tos.xml, the feed terms-of-service note.
 */
public abstract class RowFeedTosBinding extends ViewDataBinding {
  public final TextView textView;

  protected RowFeedTosBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }
}
