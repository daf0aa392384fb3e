package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a settings list inside a frame that screens may add their own views to.
 */
public abstract class ControllerSettingsBinding extends ViewDataBinding {
  public final FrameLayout frame;

  public final RecyclerView recyclerView;

  protected ControllerSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout frame, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frame = frame;
    this.recyclerView = recyclerView;
  }
}
