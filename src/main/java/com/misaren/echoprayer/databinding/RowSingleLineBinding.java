package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Single line of text; the text view is the root.
 */
public abstract class RowSingleLineBinding extends ViewDataBinding {
  public final TextView tvTitle;

  protected RowSingleLineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }
}
