/*
 * Declares the typed view holder for the group list screen. It has five public final references:
 * the swipe-to-refresh container, the list, an empty view with its arrow image, and the bottom
 * button container. Three of them are custom widgets from com.misaren.widget. The constructor
 * forwards the component, root and local field count to ViewDataBinding before storing the views,
 * and each field is set only there.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.BottomButtonContainer;
import com.misaren.widget.EmptyView;
import com.misaren.widget.SwipeRefreshLayout;

/**
 * Holds the group list screen's views, including the empty view and its arrow towards the
 * bottom buttons.
 */
public abstract class ControllerGroupListBinding extends ViewDataBinding {
  public final BottomButtonContainer bottomButtonLayout;

  public final EmptyView emptyView;

  public final ImageView imgEmptyViewArrow;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  protected ControllerGroupListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomButtonContainer bottomButtonLayout, EmptyView emptyView, ImageView imgEmptyViewArrow,
      RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.emptyView = emptyView;
    this.imgEmptyViewArrow = imgEmptyViewArrow;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
