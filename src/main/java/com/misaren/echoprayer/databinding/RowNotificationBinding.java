/*
 * Holds final references to the five views of a notification row: icon, unread dot, action label,
 * title and info text. The subclass locates them in the inflated layout and passes them here, so
 * callers set content through these fields rather than by view lookup.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;

/**
 * One notification: icon, action label, title, info line and unread dot.
 */
public abstract class RowNotificationBinding extends ViewDataBinding {
  public final ImageView imgIcon;

  public final NotificationDot notificationDot;

  public final TextView tvAction;

  public final TextView tvInfo;

  public final TextView tvTitle;

  protected RowNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, NotificationDot notificationDot, TextView tvAction, TextView tvInfo,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.notificationDot = notificationDot;
    this.tvAction = tvAction;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
  }
}
