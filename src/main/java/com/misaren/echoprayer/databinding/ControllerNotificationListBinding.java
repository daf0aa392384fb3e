/*
 * Declares the notification list's views as final typed fields, filled once by
 * ControllerNotificationListBindingImpl from the inflated layout. Callers reach the refresh
 * layout, the list and the empty-state views through them without id lookups.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.SwipeRefreshLayout;

/**
 * Holds the notification list's views: the pull-to-refresh list and the empty state.
 */
public abstract class ControllerNotificationListBinding extends ViewDataBinding {
  public final ImageView imgEmptyBubble;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  public final TextView tvEmptyList;

  /**
   * Parameters follow field-name order. The subclass casts its id-indexed slots into this order,
   * so both sides must change together when a view is added.
   */
  protected ControllerNotificationListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgEmptyBubble, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout, TextView tvEmptyList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgEmptyBubble = imgEmptyBubble;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvEmptyList = tvEmptyList;
  }
}
