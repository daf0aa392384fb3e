/*
 * Holds a group row's name, member list text and notification dot as final fields, assigned once
 * by the constructor RowGroupBindingImpl calls.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ItemListTextView;
import com.misaren.widget.NotificationDot;

/**
 * Binds row_group.xml, one group in group and answered-feed lists.
 */
public abstract class RowGroupBinding extends ViewDataBinding {
  public final NotificationDot notificationDot;

  public final ItemListTextView tvGroupMembers;

  public final TextView tvGroupName;

  /**
   * Typed as NotificationDot and ItemListTextView, so the views found for those ids must be of
   * those types or the casts in RowGroupBindingImpl throw.
   */
  protected RowGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationDot notificationDot, ItemListTextView tvGroupMembers, TextView tvGroupName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationDot = notificationDot;
    this.tvGroupMembers = tvGroupMembers;
    this.tvGroupName = tvGroupName;
  }
}
