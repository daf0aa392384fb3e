/*
 * Declares the notification sending screen's binding type, exposing the title and subtitle texts,
 * the container for the prayer-for content, and the send and close buttons as final fields. The
 * subclass assigns these once after mapping the layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ControllerSendNotificationsBinding extends ViewDataBinding {
  public final Button btnClose;

  public final Button btnSendNotification;

  public final LinearLayout layoutPrayerFor;

  public final TextView tvSubtitle;

  public final TextView tvTitle;

  protected ControllerSendNotificationsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnClose, Button btnSendNotification,
      LinearLayout layoutPrayerFor, TextView tvSubtitle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnSendNotification = btnSendNotification;
    this.layoutPrayerFor = layoutPrayerFor;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }
}
