/*
 * Holds final references to the views of one navigation drawer row so callers can reach them
 * without lookups. The concrete subclass finds the views in the inflated layout and passes them to
 * the constructor, which only stores each one.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;

/**
 * One navigation drawer entry with its icon, title, notification dot and dividers.
 */
public abstract class RowNavDrawerBinding extends ViewDataBinding {
  /**
   * Set once in the constructor; the implementation fills it from slot 8 of its binding array.
   */
  public final View dividerBottom;

  public final View dividerTop;

  public final ImageView menuIcon;

  public final ImageView moreIcon;

  public final FrameLayout moreLay;

  public final NotificationDot notificationDot;

  public final LinearLayout rowRoot;

  public final TextView tvTitle;

  protected RowNavDrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerBottom, View dividerTop, ImageView menuIcon, ImageView moreIcon,
      FrameLayout moreLay, NotificationDot notificationDot, LinearLayout rowRoot,
      TextView tvTitle) {
    // The implementation passes 0 as the field count because the row has no observable fields to
    // track.
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.menuIcon = menuIcon;
    this.moreIcon = moreIcon;
    this.moreLay = moreLay;
    this.notificationDot = notificationDot;
    this.rowRoot = rowRoot;
    this.tvTitle = tvTitle;
  }
}
