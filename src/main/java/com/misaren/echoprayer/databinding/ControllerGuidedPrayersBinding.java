/*
 * Keeps final, typed references to the views of the guided prayers layout, which a concrete
 * subclass passes to the protected constructor, so callers reach each view directly without
 * looking it up.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.SwipeRefreshLayout;

/**
 * Holds the guided prayers screen's views: the pull-to-refresh grid and the feedback footer.
 */
public abstract class ControllerGuidedPrayersBinding extends ViewDataBinding {
  public final Button feedbackBtn;

  public final LinearLayout footer;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * The base class takes the binding component, root view and local field count; each other
   * argument is stored unchanged in its field of the same name.
   */
  protected ControllerGuidedPrayersBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button feedbackBtn, LinearLayout footer, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.feedbackBtn = feedbackBtn;
    this.footer = footer;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
