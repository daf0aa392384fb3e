/*
 * Abstract holder for the four views of a featured feed banner page, filled once by a concrete
 * subclass and exposed as public final fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one featured feed banner page: banner image, feed icon, title and description.
 */
public abstract class PageFeaturedFeedBannerBinding extends ViewDataBinding {
  public final ImageView imgBanner;

  public final ImageView imgIcon;

  public final TextView tvDetail;

  public final TextView tvTitle;

  /**
   * Arguments follow alphabetical field order, so tvDetail comes before tvTitle whatever their
   * slot numbers are.
   */
  protected PageFeaturedFeedBannerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgBanner, ImageView imgIcon, TextView tvDetail,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgBanner = imgBanner;
    this.imgIcon = imgIcon;
    this.tvDetail = tvDetail;
    this.tvTitle = tvTitle;
  }
}
