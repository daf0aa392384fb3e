/*
 * Exposes the four views of a feed row as public final fields, so callers reach them directly; the
 * subclass supplies them once it has found them by id.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;

/**
 * Binds row_feed.xml, one feed in feed lists and search results.
 */
public abstract class RowFeedBinding extends ViewDataBinding {
  public final ImageView imgIcon;

  public final NotificationDot notificationDot;

  public final TextView tvFeedCreator;

  public final TextView tvFeedName;

  /**
   * The views are taken in field-name order, which differs from the order the subclass finds them
   * in.
   */
  protected RowFeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, NotificationDot notificationDot, TextView tvFeedCreator,
      TextView tvFeedName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.notificationDot = notificationDot;
    this.tvFeedCreator = tvFeedCreator;
    this.tvFeedName = tvFeedName;
  }
}
