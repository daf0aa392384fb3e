package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_comment_load_error.xml, the static comment-load error row; it binds no views.
 */
public abstract class RowCommentLoadErrorBinding extends ViewDataBinding {
  protected RowCommentLoadErrorBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
