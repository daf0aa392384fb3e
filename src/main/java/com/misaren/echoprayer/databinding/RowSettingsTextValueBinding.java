/*
 * Exposes the title and value text views of a settings row as public final fields. The subclass
 * constructor supplies them once, so callers can fill in both texts directly.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Settings row with a title and a value.
 */
public abstract class RowSettingsTextValueBinding extends ViewDataBinding {
  public final TextView tvTitle;

  public final TextView tvValue;

  protected RowSettingsTextValueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle, TextView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
    this.tvValue = tvValue;
  }
}
