package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the feed search list, whose first rows carry the search field and featured feeds.
 */
public abstract class ControllerFeedSearchBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;

  protected ControllerFeedSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
