package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NoFocusOnEnableEditText;

/**
 * Binds row_editable_title.xml, the editable title row of prayers, groups, feeds and users.
 */
public abstract class RowEditableTitleBinding extends ViewDataBinding {
  public final NoFocusOnEnableEditText editText;

  protected RowEditableTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NoFocusOnEnableEditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
  }
}
