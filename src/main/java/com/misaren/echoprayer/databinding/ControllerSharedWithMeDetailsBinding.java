/*
 * Holds one RecyclerView as a final field that a concrete subclass supplies once, passing the root
 * view and binding component up to ViewDataBinding without binding any data.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the list of one sharer's shared prayers.
 */
public abstract class ControllerSharedWithMeDetailsBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerSharedWithMeDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
