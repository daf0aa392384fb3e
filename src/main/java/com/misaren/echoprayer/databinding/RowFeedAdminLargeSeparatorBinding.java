package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_admin_large_separator.xml, the static large gap in feed admin lists; it binds no
 * views.
 */
public abstract class RowFeedAdminLargeSeparatorBinding extends ViewDataBinding {
  protected RowFeedAdminLargeSeparatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
