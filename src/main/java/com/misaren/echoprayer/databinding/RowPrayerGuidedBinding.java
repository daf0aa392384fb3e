/*
 * Holds final references to the seven views of the guided prayer row, so callers reach them
 * without looking them up. A concrete subclass resolves the views and passes them in, and this
 * constructor only stores each one once.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationDot;
import com.misaren.widget.SwipeRevealLayout;

/**
 * Swipeable guided prayer row with a pray button; the swipe layout is the root.
 */
public abstract class RowPrayerGuidedBinding extends ViewDataBinding {
  public final NotificationDot notificationDot;

  public final ImageView prayBtn;

  public final RelativeLayout prayParentBtn;

  public final SwipeRevealLayout swipeRevealLayout;

  public final TextView tvDescription;

  public final TextView tvShareCount;

  public final TextView tvTitle;

  /**
   * Parameters come in alphabetical order, not layout order. A subclass must match each position,
   * because three are TextView and a swap would still compile.
   */
  protected RowPrayerGuidedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationDot notificationDot, ImageView prayBtn, RelativeLayout prayParentBtn,
      SwipeRevealLayout swipeRevealLayout, TextView tvDescription, TextView tvShareCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notificationDot = notificationDot;
    this.prayBtn = prayBtn;
    this.prayParentBtn = prayParentBtn;
    this.swipeRevealLayout = swipeRevealLayout;
    this.tvDescription = tvDescription;
    this.tvShareCount = tvShareCount;
    this.tvTitle = tvTitle;
  }
}
