/*
 * Keeps the item detail screen's RecyclerView as a final field set once by a concrete subclass.
 * The root view and binding component are forwarded to ViewDataBinding, and no data is bound here.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the rows of one shared prayer.
 */
public abstract class ControllerSharedWithMeItemDetailsBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerSharedWithMeItemDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
