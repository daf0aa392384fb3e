/*
 * Holds the single separator view, which is also the layout root, as a public final field set once
 * by the subclass constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Thin separator line; the line is the root.
 */
public abstract class RowSeparatorBinding extends ViewDataBinding {
  public final View separator;

  protected RowSeparatorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View separator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.separator = separator;
  }
}
