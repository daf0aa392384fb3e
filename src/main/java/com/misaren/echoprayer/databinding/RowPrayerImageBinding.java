/*
 * Stores the thumbnail and delete-button image views of one image row; a concrete binding looks
 * them up, and nothing here reads or changes them.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

/**
 * One prayer image thumbnail with its delete button.
 */
public abstract class RowPrayerImageBinding extends ViewDataBinding {
  public final ImageView btnDeletePhoto;

  public final ImageView btnImage;

  /**
   * Both parameters are ImageView, so the delete button must come before the image.
   */
  protected RowPrayerImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnDeletePhoto, ImageView btnImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDeletePhoto = btnDeletePhoto;
    this.btnImage = btnImage;
  }
}
