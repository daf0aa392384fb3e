/*
 * Holds final references to the sharer row's name text and its muted and gear icons, supplied by a
 * concrete binding; nothing here changes them.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Row naming who shared a prayer, with muted and gear icons.
 */
public abstract class RowPrayerSharerBinding extends ViewDataBinding {
  public final ImageView imgGear;

  public final ImageView imgMuted;

  public final TextView tvName;

  /**
   * The ImageViews come gear first, then muted. Passing them the other way would compile but
   * mislabel them.
   */
  protected RowPrayerSharerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgGear, ImageView imgMuted, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgGear = imgGear;
    this.imgMuted = imgMuted;
    this.tvName = tvName;
  }
}
