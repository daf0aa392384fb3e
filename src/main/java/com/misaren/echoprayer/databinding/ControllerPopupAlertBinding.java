/*
 * Declares the popup alert's views as final fields, set once by ControllerPopupAlertBindingImpl,
 * so alert code reaches its text, icon, indicator and container views through typed references
 * instead of id lookups. The base ViewDataBinding receives the component, root and observed-field
 * count first, and the nine views are stored afterwards.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Holds the popup alert's views: the dimmed background and the content box with its icon,
 * title, detail, progress indicator and the container for a custom view and buttons.
 */
public abstract class ControllerPopupAlertBinding extends ViewDataBinding {
  public final View background;

  public final LinearLayout customViewContainer;

  public final ImageView imgIcon;

  public final LinearLayout layoutContent;

  public final LoadingIndicatorView loadingIndicator;

  public final View titleDetailDivider;

  public final TextView tvDetails;

  public final TextView tvIcon;

  public final TextView tvTitle;

  /**
   * The nine views come in field-name order. The subclass maps id slots 1 to 9 onto this order, so
   * the two lists must be kept aligned.
   */
  protected ControllerPopupAlertBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View background, LinearLayout customViewContainer, ImageView imgIcon,
      LinearLayout layoutContent, LoadingIndicatorView loadingIndicator, View titleDetailDivider,
      TextView tvDetails, TextView tvIcon, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.background = background;
    this.customViewContainer = customViewContainer;
    this.imgIcon = imgIcon;
    this.layoutContent = layoutContent;
    this.loadingIndicator = loadingIndicator;
    this.titleDetailDivider = titleDetailDivider;
    this.tvDetails = tvDetails;
    this.tvIcon = tvIcon;
    this.tvTitle = tvTitle;
  }
}
