/*
 * Exposes the gallery's ViewPager as one final field, set once by the subclass so callers reach
 * the pager without an id lookup.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

/**
 * Holds the image gallery pager.
 */
public abstract class ControllerImageViewerGalleryBinding extends ViewDataBinding {
  public final ViewPager viewPager;

  protected ControllerImageViewerGalleryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPager = viewPager;
  }
}
