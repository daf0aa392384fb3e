package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_image.xml, the icon or banner picker row of the create/edit feed form.
 */
public abstract class RowFeedImageBinding extends ViewDataBinding {
  public final Button btnAddRemove;

  public final ImageView imageView;

  protected RowFeedImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddRemove, ImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddRemove = btnAddRemove;
    this.imageView = imageView;
  }
}
