package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_add_value.xml, the tappable "add …" row; the root TextView is the bound view.
 */
public abstract class RowAddValueBinding extends ViewDataBinding {
  public final TextView tvAddValue;

  protected RowAddValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvAddValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvAddValue = tvAddValue;
  }
}
