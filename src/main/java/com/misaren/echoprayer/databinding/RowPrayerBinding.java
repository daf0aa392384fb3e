/*
 * Holds final references to the views of a swipeable prayer row: the SwipeRevealLayout that is the
 * row's root, its content container, drag handle, title, share count and unread dot. The subclass
 * maps these from the inflated layout and passes them to the constructor. As a result,
 * swipeRevealLayout is also the binding's root view.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;
import com.misaren.widget.SwipeRevealLayout;

/**
 * Swipeable prayer row; the swipe layout is the root.
 */
public abstract class RowPrayerBinding extends ViewDataBinding {
  public final ImageView imgDragHandle;

  public final NotificationDot notificationDot;

  public final SwipeRevealLayout swipeRevealLayout;

  public final LinearLayout swipeViewContent;

  public final TextView tvShareCount;

  public final TextView tvTitle;

  protected RowPrayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgDragHandle, NotificationDot notificationDot, SwipeRevealLayout swipeRevealLayout,
      LinearLayout swipeViewContent, TextView tvShareCount, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgDragHandle = imgDragHandle;
    this.notificationDot = notificationDot;
    this.swipeRevealLayout = swipeRevealLayout;
    this.swipeViewContent = swipeViewContent;
    this.tvShareCount = tvShareCount;
    this.tvTitle = tvTitle;
  }
}
