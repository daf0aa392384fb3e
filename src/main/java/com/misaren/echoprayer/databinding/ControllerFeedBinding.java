/*
 * Base binding for the feed screen. It holds a RecyclerView, a bottom button container and a
 * pull-to-refresh wrapper as public final fields that the constructor sets once from views its
 * subclass finds. The bottom container is a com.misaren.widget BottomButtonContainer rather than a
 * plain layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.BottomButtonContainer;
import com.misaren.widget.SwipeRefreshLayout;

/**
 * Base binding for the feed screen. Its SwipeRefreshLayout is the com.misaren.widget class, not
 * the androidx one.
 */
public abstract class ControllerFeedBinding extends ViewDataBinding {
  @NonNull
  public final BottomButtonContainer bottomButtonLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Parameters come in field order: the bottom container, the list, then the refresh layout.
   */
  protected ControllerFeedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomButtonContainer bottomButtonLayout, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
