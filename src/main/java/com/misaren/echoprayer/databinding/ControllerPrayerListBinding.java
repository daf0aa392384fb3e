/*
 * Gives controllers typed access to the prayer list screen's views through final fields that a
 * concrete subclass fills once in its constructor. The root view, binding component and
 * watched-field count pass straight up to ViewDataBinding, and nothing here binds data or watches
 * for changes.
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
 * Holds the prayer list screen's views: the included banner row, the pull-to-refresh list, the
 * empty view with its arrow and the bottom button row.
 */
public abstract class ControllerPrayerListBinding extends ViewDataBinding {
  /**
   * This is a nested binding rather than a plain view, so the banner row's own views are reached
   * through this object's fields.
   */
  public final RowBannerBinding bannerView;

  public final BottomButtonContainer bottomButtonLayout;

  public final EmptyView emptyView;

  public final ImageView imgEmptyViewArrow;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  protected ControllerPrayerListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RowBannerBinding bannerView, BottomButtonContainer bottomButtonLayout, EmptyView emptyView,
      ImageView imgEmptyViewArrow, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerView = bannerView;
    this.bottomButtonLayout = bottomButtonLayout;
    this.emptyView = emptyView;
    this.imgEmptyViewArrow = imgEmptyViewArrow;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
