/*
 * Stores the sharer list's RecyclerView and EmptyView as final fields set once by a concrete
 * subclass, which forwards the root view and binding component to ViewDataBinding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.EmptyView;

/**
 * Holds the sharer list's views: the list and its empty view.
 */
public abstract class ControllerSharerListBinding extends ViewDataBinding {
  public final EmptyView emptyView;

  public final RecyclerView recyclerView;

  /**
   * emptyView comes first here because parameters follow name order, not layout order.
   */
  protected ControllerSharerListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EmptyView emptyView, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }
}
