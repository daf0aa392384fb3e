/*
 * Base binding for the feed dashboard. It exposes a RecyclerView and a com.misaren.widget loading
 * indicator as public final fields that the constructor sets once from the views its subclass
 * finds.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.LoadingIndicatorView;

public abstract class ControllerFeedDashboardBinding extends ViewDataBinding {
  @NonNull
  public final LoadingIndicatorView loadingIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  protected ControllerFeedDashboardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LoadingIndicatorView loadingIndicator, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingIndicator = loadingIndicator;
    this.recyclerView = recyclerView;
  }
}
