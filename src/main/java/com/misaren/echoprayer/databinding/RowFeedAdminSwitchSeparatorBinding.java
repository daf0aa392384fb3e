package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_admin_switch_separator.xml, the static line between feed admin switches; it binds
 * no views.
 */
public abstract class RowFeedAdminSwitchSeparatorBinding extends ViewDataBinding {
  protected RowFeedAdminSwitchSeparatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
