/*
 * Exposes the switch row's title and SwitchCompat as final fields, set once by the constructor.
 * RowFeedSwitchBindingImpl supplies them from slots 1 and 2 of its array.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_switch.xml, a titled on/off switch row of feed settings.
 */
public abstract class RowFeedSwitchBinding extends ViewDataBinding {
  public final SwitchCompat switchControl;

  public final TextView tvTitle;

  protected RowFeedSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat switchControl, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchControl = switchControl;
    this.tvTitle = tvTitle;
  }
}
