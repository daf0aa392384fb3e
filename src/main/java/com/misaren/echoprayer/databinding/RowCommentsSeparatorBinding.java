package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_comments_separator.xml, the static separator above a prayer's comments; it binds no
 * views.
 */
public abstract class RowCommentsSeparatorBinding extends ViewDataBinding {
  protected RowCommentsSeparatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
