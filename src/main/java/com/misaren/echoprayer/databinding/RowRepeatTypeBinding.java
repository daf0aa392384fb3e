/*
 * Adds no fields and only forwards construction to ViewDataBinding, so callers reach the row
 * through getRoot().
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Plain text row; it binds no views.
 */
public abstract class RowRepeatTypeBinding extends ViewDataBinding {
  protected RowRepeatTypeBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
