/*
 * Holds the label TextView, which is also the layout root, as a public final field that the
 * subclass constructor assigns once.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Settings label row; the text view is the root.
 */
public abstract class RowSettingsLabelBinding extends ViewDataBinding {
  public final TextView tvLabel;

  protected RowSettingsLabelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvLabel = tvLabel;
  }
}
