package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The base class for the data binding representation of any resource files
 * that make use of data binding (e.g. <layout>).
 */
@SuppressWarnings("unused")
public abstract class ControllerTransferOwnershipBinding extends ViewDataBinding {
  /**
   * recyclerView is the only view and is the layout root. The subclass passes slot 0.
   */
  @NonNull
  public final RecyclerView recyclerView;

  protected ControllerTransferOwnershipBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
