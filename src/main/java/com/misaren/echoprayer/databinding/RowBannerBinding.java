package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_banner.xml, the one-line banner row, with a left and a right label.
 */
public abstract class RowBannerBinding extends ViewDataBinding {
  public final TextView tvBanner;

  public final TextView tvBannerRight;

  protected RowBannerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvBanner, TextView tvBannerRight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvBanner = tvBanner;
    this.tvBannerRight = tvBannerRight;
  }
}
