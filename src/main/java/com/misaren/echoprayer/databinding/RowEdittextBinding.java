package com.misaren.echoprayer.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ReturnKeyBlockingEditText;

/**
 * Binds row_edittext.xml, the configurable text field row of the create/edit feed form.
 */
public abstract class RowEdittextBinding extends ViewDataBinding {
  public final ReturnKeyBlockingEditText editText;

  protected RowEdittextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ReturnKeyBlockingEditText editText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editText = editText;
  }
}
