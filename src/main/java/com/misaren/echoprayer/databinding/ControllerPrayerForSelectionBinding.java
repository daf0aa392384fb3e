/*
 * Exposes the selection list as a final field, set once by ControllerPrayerForSelectionBindingImpl
 * after the base ViewDataBinding receives the component, root and observed-field count.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the list of people a prayer can be for.
 */
public abstract class ControllerPrayerForSelectionBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerPrayerForSelectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
