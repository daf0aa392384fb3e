/*
 * Holds the reminder row's swipe layout, its content container, and the title and details text. A
 * concrete binding looks them up and passes them in, and each field is set once.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.SwipeRevealLayout;

/**
 * Swipeable reminder row; the swipe layout is the root.
 */
public abstract class RowReminderBinding extends ViewDataBinding {
  public final SwipeRevealLayout swipeRevealLayout;

  public final LinearLayout swipeViewContent;

  public final TextView tvDetails;

  public final TextView tvTitle;

  /**
   * tvDetails comes before tvTitle. Both are TextView, so a swap would compile but mislabel them.
   */
  protected RowReminderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRevealLayout swipeRevealLayout, LinearLayout swipeViewContent, TextView tvDetails,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRevealLayout = swipeRevealLayout;
    this.swipeViewContent = swipeViewContent;
    this.tvDetails = tvDetails;
    this.tvTitle = tvTitle;
  }
}
