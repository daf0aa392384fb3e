package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Fixed 15dp separator gap; it binds no views.
 */
public abstract class RowSeparator15dpBinding extends ViewDataBinding {
  protected RowSeparator15dpBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
