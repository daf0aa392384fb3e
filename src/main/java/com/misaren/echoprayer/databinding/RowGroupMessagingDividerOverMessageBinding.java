/*
 * Keeps a final reference to the divider's single TextView, stored once by the constructor. There
 * is no field for the root and no binding logic.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_group_messaging_divider_over_message.xml, the labelled divider above a group message.
 */
public abstract class RowGroupMessagingDividerOverMessageBinding extends ViewDataBinding {
  public final TextView textView;

  protected RowGroupMessagingDividerOverMessageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }
}
