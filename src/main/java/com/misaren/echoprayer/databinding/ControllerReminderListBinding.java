/*
 * Declares the reminder list screen's binding type, exposing its empty placeholder, the arrow
 * image shown with it, and the list itself as final fields. The subclass sets these once after
 * mapping the layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.EmptyView;

public abstract class ControllerReminderListBinding extends ViewDataBinding {
  public final EmptyView emptyView;

  public final ImageView imgEmptyViewArrow;

  public final RecyclerView recyclerView;

  protected ControllerReminderListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EmptyView emptyView, ImageView imgEmptyViewArrow,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.imgEmptyViewArrow = imgEmptyViewArrow;
    this.recyclerView = recyclerView;
  }
}
