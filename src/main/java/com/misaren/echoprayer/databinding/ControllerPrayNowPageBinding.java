/*
 * Declares the views of one pray-now page as final fields, filled once by
 * ControllerPrayNowPageBindingImpl from the inflated page layout. Callers reach the header, the
 * scrolling prayer content and the description and images buttons through these references. The
 * constructor passes the component, root and observed-field count to ViewDataBinding before
 * storing the eleven views.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one pray-now page: the header, the scrolling prayer with its title, praying-for list and
 * description, and the view-images button.
 */
public abstract class ControllerPrayNowPageBinding extends ViewDataBinding {
  public final Button btnShowHideDescription;

  public final Button btnViewImages;

  public final View divider;

  public final View headerBackground;

  public final LinearLayout layoutPrayer;

  public final LinearLayout layoutPrayerFor;

  public final ScrollView scrollView;

  public final TextView tvHeaderName;

  public final TextView tvHeaderType;

  public final TextView tvPrayerDescription;

  public final TextView tvPrayerTitle;

  /**
   * Arguments follow field-name order. The subclass fills them from id slots 1 to 11, so, for
   * example, tvPrayerTitle, the last argument, comes from slot 6.
   */
  protected ControllerPrayNowPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnShowHideDescription, Button btnViewImages, View divider, View headerBackground,
      LinearLayout layoutPrayer, LinearLayout layoutPrayerFor, ScrollView scrollView,
      TextView tvHeaderName, TextView tvHeaderType, TextView tvPrayerDescription,
      TextView tvPrayerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnShowHideDescription = btnShowHideDescription;
    this.btnViewImages = btnViewImages;
    this.divider = divider;
    this.headerBackground = headerBackground;
    this.layoutPrayer = layoutPrayer;
    this.layoutPrayerFor = layoutPrayerFor;
    this.scrollView = scrollView;
    this.tvHeaderName = tvHeaderName;
    this.tvHeaderType = tvHeaderType;
    this.tvPrayerDescription = tvPrayerDescription;
    this.tvPrayerTitle = tvPrayerTitle;
  }
}
