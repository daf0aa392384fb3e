/*
 * Keeps the recycler view and bottom button layout of the create or edit feed layout as public
 * final fields. The protected constructor forwards the binding component, root and local field
 * count to ViewDataBinding before storing them.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ControllerCreateEditFeedBinding extends ViewDataBinding {

  protected ControllerCreateEditFeedBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomButtonLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
  }

  @NonNull
  public final LinearLayout bottomButtonLayout;

  @NonNull
  public final RecyclerView recyclerView;

}
