package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Extra option row in the user picker; the text view is the root.
 */
public abstract class RowSelectOtherOptionBinding extends ViewDataBinding {
  public final TextView tvTitle;

  protected RowSelectOtherOptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }
}
