/*
 * Keeps the selection image and title text of a selectable row as final fields, both supplied by a
 * concrete binding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Selectable prayer, group, user, feed or tag row.
 */
public abstract class RowSelectPrayerObjectBinding extends ViewDataBinding {
  public final ImageView imgSelected;

  public final TextView tvTitle;

  /**
   * imgSelected comes before tvTitle, the reverse of their slot numbers in the subclass.
   */
  protected RowSelectPrayerObjectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSelected, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelected = imgSelected;
    this.tvTitle = tvTitle;
  }
}
