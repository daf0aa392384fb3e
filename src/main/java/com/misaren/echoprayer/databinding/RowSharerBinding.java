/*
 * Exposes the views of a sharer row as public final fields: a notification dot, a custom
 * list-style text view for the prayers, and the sharer's name text. The subclass constructor sets
 * them once, so callers update them directly.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ItemListTextView;
import com.misaren.widget.NotificationDot;

/**
 * Row for a user who shared prayers, listing the prayers.
 */
public abstract class RowSharerBinding extends ViewDataBinding {
  /**
   * Shown code only stores this custom view; its drawing and state come from its own class.
   */
  public final NotificationDot notificationDot;

  public final ItemListTextView tvPrayers;

  public final TextView tvSharerName;

  protected RowSharerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationDot notificationDot, ItemListTextView tvPrayers, TextView tvSharerName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationDot = notificationDot;
    this.tvPrayers = tvPrayers;
    this.tvSharerName = tvSharerName;
  }
}
