/*
 * Exposes the single text view of a note footer row as a final field, filled by the subclass after
 * it finds the view in the inflated layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Footer row holding a note text.
 */
public abstract class RowNoteFooterBinding extends ViewDataBinding {
  public final TextView textView;

  protected RowNoteFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }
}
