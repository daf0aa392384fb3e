/*
 * Holds the banner pager of a featured row as a final field so callers can reach it directly; the
 * subclass finds it by id.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.AspectRatioViewPager;

/**
 * Binds row_feed_featured_banners.xml, the featured feed banner pager row.
 */
public abstract class RowFeedFeaturedBannersBinding extends ViewDataBinding {
  public final AspectRatioViewPager viewPager;

  protected RowFeedFeaturedBannersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AspectRatioViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }
}
