/*
 * Declares the typed view holder for the follower list screen, with three public final view
 * references. Its constructor forwards the binding component, root and local field count to
 * ViewDataBinding, then stores each view.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

/**
 * Holds the follower list screen's views: the status tabs, the list and the bottom buttons.
 */
public abstract class ControllerFollowerListBinding extends ViewDataBinding {
  public final LinearLayout bottomButtonLayout;

  public final RecyclerView recyclerView;

  public final TabLayout tabLayout;

  /**
   * The parameters are in alphabetical order of field name, not in the order of their slots in the
   * mapped array. A subclass must therefore pick each argument's slot explicitly.
   */
  protected ControllerFollowerListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomButtonLayout, RecyclerView recyclerView,
      TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
  }
}
