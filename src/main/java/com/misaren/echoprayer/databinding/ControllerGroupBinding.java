package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the group screen's views: the member and prayer list and the stacked bottom buttons.
 */
public abstract class ControllerGroupBinding extends ViewDataBinding {
  public final LinearLayout bottomButtonLayout;

  public final RecyclerView recyclerView;

  protected ControllerGroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomButtonLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
  }
}
