package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_add_comment.xml, the add-comment row under a prayer's comments: an optional note and
 * the add button.
 */
public abstract class RowAddCommentBinding extends ViewDataBinding {
  public final Button btnAddComment;

  public final TextView textView;

  protected RowAddCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddComment, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddComment = btnAddComment;
    this.textView = textView;
  }
}
