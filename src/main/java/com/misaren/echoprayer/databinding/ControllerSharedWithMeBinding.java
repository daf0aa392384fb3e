package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the list of people who share prayers with the user.
 */
public abstract class ControllerSharedWithMeBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerSharedWithMeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
