/*
 * Keeps the reminder date text view of a prayer reminder row, given by a concrete binding, so
 * callers can set its text directly.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Row showing one reminder of a prayer.
 */
public abstract class RowPrayerReminderBinding extends ViewDataBinding {
  public final TextView tvReminderDate;

  /**
   * The one view follows the usual component, root and field count arguments.
   */
  protected RowPrayerReminderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvReminderDate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvReminderDate = tvReminderDate;
  }
}
