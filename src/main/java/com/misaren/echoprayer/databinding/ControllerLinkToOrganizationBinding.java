/*
 * Exposes the organization link screen's search field, its container, the results list and the
 * empty text as final fields, set once by the subclass.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the organization link screen's views: the search bar, the results list and the empty
 * text.
 */
public abstract class ControllerLinkToOrganizationBinding extends ViewDataBinding {
  public final TextView emptyView;

  public final RecyclerView recyclerView;

  public final EditText searchEditText;

  public final LinearLayout searchView;

  /**
   * The search field and its container arrive as separate parameters, in field-name order rather
   * than the subclass's slot order.
   */
  protected ControllerLinkToOrganizationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView emptyView, RecyclerView recyclerView, EditText searchEditText,
      LinearLayout searchView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.searchEditText = searchEditText;
    this.searchView = searchView;
  }
}
