/*
 * Exposes the share feed screen's eight views as final fields that a concrete subclass fills once,
 * passing the root view and binding component through to ViewDataBinding; nothing here binds data
 * or reacts to changes.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the share feed screen's views: the feed icon and names, the three share buttons and
 * the hint with its arrow.
 */
public abstract class ControllerShareFeedBinding extends ViewDataBinding {
  public final Button btnContactList;

  public final Button btnPublic;

  public final Button btnSocialMedia;

  public final ImageView imgArrow;

  public final ImageView imgIcon;

  public final TextView tvDetail;

  public final TextView tvHint;

  public final TextView tvTitle;

  /**
   * Views arrive in name order, not layout order, so a subclass must match each view to its
   * parameter by name rather than by its place in the layout.
   */
  protected ControllerShareFeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnContactList, Button btnPublic, Button btnSocialMedia, ImageView imgArrow,
      ImageView imgIcon, TextView tvDetail, TextView tvHint, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnContactList = btnContactList;
    this.btnPublic = btnPublic;
    this.btnSocialMedia = btnSocialMedia;
    this.imgArrow = imgArrow;
    this.imgIcon = imgIcon;
    this.tvDetail = tvDetail;
    this.tvHint = tvHint;
    this.tvTitle = tvTitle;
  }
}
