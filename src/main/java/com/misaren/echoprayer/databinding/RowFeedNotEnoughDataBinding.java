package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_not_enough_data.xml, the static not-enough-data note of the feed dashboard; it
 * binds no views.
 */
public abstract class RowFeedNotEnoughDataBinding extends ViewDataBinding {
  protected RowFeedNotEnoughDataBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
