/*
 * Abstract holder for one answered-landing row's icon, title, details text and notification dot,
 * each typed to the widget class the layout uses and set once by a concrete subclass.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ItemListTextView;
import com.misaren.widget.NotificationDot;

/**
 * Binds row_answered_landing.xml, one prayer-type row of the answered-prayers landing screen.
 */
public abstract class RowAnsweredLandingBinding extends ViewDataBinding {
  public final ImageView imgIcon;

  public final NotificationDot notificationDot;

  public final ItemListTextView tvDetails;

  public final TextView tvTitle;

  /**
   * Views arrive in alphabetical field order, which puts notificationDot second and tvTitle last.
   */
  protected RowAnsweredLandingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgIcon, NotificationDot notificationDot, ItemListTextView tvDetails,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.notificationDot = notificationDot;
    this.tvDetails = tvDetails;
    this.tvTitle = tvTitle;
  }
}
