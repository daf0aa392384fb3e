/*
 * Base binding for the feed admin list screen. It exposes the RecyclerView and the bottom
 * LinearLayout as public final fields that the constructor assigns once from views its subclass
 * has located.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ControllerFeedAdminListBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomButtonLayout;

  @NonNull
  public final RecyclerView recyclerView;

  protected ControllerFeedAdminListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomButtonLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
  }
}
