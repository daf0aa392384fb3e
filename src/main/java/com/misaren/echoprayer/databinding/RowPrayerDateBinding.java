package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Row showing a prayer date line; the text view is the root.
 */
public abstract class RowPrayerDateBinding extends ViewDataBinding {
  public final TextView tvDate;

  protected RowPrayerDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDate = tvDate;
  }
}
