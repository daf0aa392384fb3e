/*
 * Abstract holder for a featured feed icon page's image and caption views, set once through the
 * constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one featured feed icon page: the feed icon and its title.
 */
public abstract class PageFeaturedFeedIconBinding extends ViewDataBinding {
  public final ImageView imageView;

  public final TextView textView;

  /**
   * The two views arrive already found and typed; no check is made that they are non-null.
   */
  protected PageFeaturedFeedIconBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.textView = textView;
  }
}
