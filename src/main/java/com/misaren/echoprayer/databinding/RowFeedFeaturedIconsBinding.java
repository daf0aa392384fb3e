/*
 * Exposes the icon pager of a featured row as a final field, found by id in the subclass.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

/**
 * Binds row_feed_featured_icons.xml, the featured feed icon pager row.
 */
public abstract class RowFeedFeaturedIconsBinding extends ViewDataBinding {
  public final ViewPager viewPager;

  protected RowFeedFeaturedIconsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }
}
