/*
 * Exposes the thirteen views of the feed header row as public final fields, each assigned once by
 * the protected constructor. RowFeedHeaderBindingImpl finds the views in the inflated tree and
 * passes them up in constructor order. After that, callers reach every view through these fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ParallaxImageView;

/**
 * Binds row_feed_header.xml, the feed screen header: banner, icon, details and action buttons.
 */
public abstract class RowFeedHeaderBinding extends ViewDataBinding {
  public final Button btnFollowerCount;

  public final Button btnFollowingEdit;

  public final ImageButton btnMute;

  public final Button btnShare;

  /**
   * Typed as ParallaxImageView, so the view inflated under this id must be one, or the cast in
   * RowFeedHeaderBindingImpl throws.
   */
  public final ParallaxImageView imgBanner;

  public final ImageView imgIcon;

  public final ImageView imgPin;

  public final View parallexShade;

  public final TextView tvCreator;

  public final TextView tvDescription;

  public final TextView tvLocation;

  public final TextView tvTitle;

  public final TextView tvUrl;

  /**
   * Arguments are positional and several share a type, such as the five TextView ones, so swapping
   * two of them compiles but fills the wrong fields.
   */
  protected RowFeedHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnFollowerCount, Button btnFollowingEdit, ImageButton btnMute, Button btnShare,
      ParallaxImageView imgBanner, ImageView imgIcon, ImageView imgPin, View parallexShade,
      TextView tvCreator, TextView tvDescription, TextView tvLocation, TextView tvTitle,
      TextView tvUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFollowerCount = btnFollowerCount;
    this.btnFollowingEdit = btnFollowingEdit;
    this.btnMute = btnMute;
    this.btnShare = btnShare;
    this.imgBanner = imgBanner;
    this.imgIcon = imgIcon;
    this.imgPin = imgPin;
    this.parallexShade = parallexShade;
    this.tvCreator = tvCreator;
    this.tvDescription = tvDescription;
    this.tvLocation = tvLocation;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
  }
}
