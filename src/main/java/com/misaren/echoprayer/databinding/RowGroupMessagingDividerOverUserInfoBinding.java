package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_group_messaging_divider_over_user_info.xml, the labelled divider above a sender's name
 * in group messages.
 */
public abstract class RowGroupMessagingDividerOverUserInfoBinding extends ViewDataBinding {
  public final TextView textView;

  protected RowGroupMessagingDividerOverUserInfoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }
}
