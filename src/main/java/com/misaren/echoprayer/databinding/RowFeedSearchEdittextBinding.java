/*
 * Keeps the search row's clear button, text field and placeholder as final fields, assigned once
 * through the constructor that RowFeedSearchEdittextBindingImpl calls.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_search_edittext.xml, the feed search field with its placeholder and clear button.
 */
public abstract class RowFeedSearchEdittextBinding extends ViewDataBinding {
  public final ImageButton btnClear;

  public final EditText editText;

  public final TextView tvPlaceholder;

  /**
   * An EditText is also a TextView, so the editText view could be passed for tvPlaceholder without
   * a compile error.
   */
  protected RowFeedSearchEdittextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnClear, EditText editText, TextView tvPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClear = btnClear;
    this.editText = editText;
    this.tvPlaceholder = tvPlaceholder;
  }
}
