/*
 * Exposes the title text and the on/off switch of a settings row as public final fields. The
 * subclass constructor fills them once, so callers can set the label and read or listen to the
 * switch.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

/**
 * Settings row with a title and an on/off switch.
 */
public abstract class RowSettingsBooleanValueBinding extends ViewDataBinding {
  public final SwitchCompat toggle;

  public final TextView tvTitle;

  protected RowSettingsBooleanValueBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SwitchCompat toggle, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toggle = toggle;
    this.tvTitle = tvTitle;
  }
}
