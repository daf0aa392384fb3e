/*
 * Exposes the empty view and recycler view of the answered landing layout as public final fields.
 * The protected constructor fills them once, after passing the binding component, root and local
 * field count to ViewDataBinding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.EmptyView;

public abstract class ControllerAnsweredLandingBinding extends ViewDataBinding {

  protected ControllerAnsweredLandingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EmptyView emptyView, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final RecyclerView recyclerView;

}
