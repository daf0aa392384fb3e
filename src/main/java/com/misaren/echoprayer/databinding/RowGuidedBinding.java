/*
 * Gives callers final references to the four views of a guided-feed row: an icon ImageView, a
 * NotificationDot and two TextViews. The constructor stores each argument once and never reassigns
 * it. The subclass decides which mapped view fills which parameter.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;

/**
 * Binds row_guided.xml, one guided prayer feed in the guided list.
 */
public abstract class RowGuidedBinding extends ViewDataBinding {
  public final ImageView imgIcon;

  public final NotificationDot notificationDot;

  public final TextView tvFeedCreator;

  public final TextView tvFeedName;

  protected RowGuidedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, NotificationDot notificationDot, TextView tvFeedCreator,
      TextView tvFeedName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.notificationDot = notificationDot;
    this.tvFeedCreator = tvFeedCreator;
    this.tvFeedName = tvFeedName;
  }
}
