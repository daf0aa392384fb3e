package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * List section header; the header text view is the root.
 */
public abstract class RowListHeaderBinding extends ViewDataBinding {
  public final TextView tvHeader;

  protected RowListHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvHeader = tvHeader;
  }
}
