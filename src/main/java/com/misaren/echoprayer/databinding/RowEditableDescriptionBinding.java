/*
 * Abstract holder for the description row's single edit field, typed to the custom
 * NoFocusOnEnableEditText and set once through the constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NoFocusOnEnableEditText;

/**
 * Binds row_editable_description.xml, the editable description row of prayers and feeds.
 */
public abstract class RowEditableDescriptionBinding extends ViewDataBinding {
  public final NoFocusOnEnableEditText editText;

  /**
   * The edit field is stored as given, with no null check.
   */
  protected RowEditableDescriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, NoFocusOnEnableEditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
  }
}
