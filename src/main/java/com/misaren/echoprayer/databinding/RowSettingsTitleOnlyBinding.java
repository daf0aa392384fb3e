package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Settings row with only a title; the text view is the root.
 */
public abstract class RowSettingsTitleOnlyBinding extends ViewDataBinding {
  public final TextView tvTitle;

  protected RowSettingsTitleOnlyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }
}
