/*
 * Declares the binding type for choosing a prayer for a reminder, whose single view field is the
 * list.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ControllerSelectPrayerForReminderBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerSelectPrayerForReminderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
