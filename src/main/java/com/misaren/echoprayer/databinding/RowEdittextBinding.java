package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_edittext.xml, the configurable text field row of the create/edit feed form.
 */
public abstract class RowEdittextBinding extends ViewDataBinding {
  public final EditText editText;

  protected RowEdittextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
  }
}
