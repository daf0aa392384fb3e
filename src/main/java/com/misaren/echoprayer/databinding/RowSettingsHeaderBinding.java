/*
 * Holds the header TextView, which is also the layout root, as a public final field that the
 * subclass constructor sets once.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Settings section header; the text view is the root.
 */
public abstract class RowSettingsHeaderBinding extends ViewDataBinding {
  public final TextView tvHeader;

  protected RowSettingsHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvHeader = tvHeader;
  }
}
