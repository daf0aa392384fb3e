/*
 * Gives callers the add-photo button and the recycler view of the image strip. A concrete binding
 * resolves both views, and this constructor only stores them in final fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal strip of prayer images with an add button.
 */
public abstract class RowPrayerImagesBinding extends ViewDataBinding {
  public final ImageView btnAddPhoto;

  public final RecyclerView recyclerView;

  /**
   * btnAddPhoto must precede recyclerView; the subclass passes slot 2 then slot 1.
   */
  protected RowPrayerImagesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnAddPhoto, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddPhoto = btnAddPhoto;
    this.recyclerView = recyclerView;
  }
}
