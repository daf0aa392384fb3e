/*
 * Holds the feed list screen's three views as public final fields, each assigned once by the
 * constructor. The subclass finds the views in the layout and passes them in, in the order bottom
 * buttons, list, refresh layout, together with the count of observed fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.BottomButtonContainer;
import com.misaren.widget.SwipeRefreshLayout;

/**
 * Holds the feed list screen's views: the pull-to-refresh list and the bottom button row.
 */
public abstract class ControllerFeedListBinding extends ViewDataBinding {
  public final BottomButtonContainer bottomButtonLayout;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  protected ControllerFeedListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomButtonContainer bottomButtonLayout, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
