/*
 * Exposes the date text view of an answered-prayer row as a final field, set once by the
 * subclass's constructor after it maps the inflated layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Row showing the date a prayer was answered.
 */
public abstract class RowPrayerAnswerDateBinding extends ViewDataBinding {
  public final TextView tvDate;

  protected RowPrayerAnswerDateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDate = tvDate;
  }
}
