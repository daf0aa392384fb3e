package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Fixed 16dp gap between rows; it binds no views.
 */
public abstract class RowPrayNowWhitespace16dpBinding extends ViewDataBinding {
  protected RowPrayNowWhitespace16dpBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
