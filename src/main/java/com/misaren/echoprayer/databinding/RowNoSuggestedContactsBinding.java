/*
 * Gives callers direct access to the title and detail text views of the empty suggested-contacts
 * row; the subclass finds the views and the constructor stores them in final fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Message row shown when there are no suggested contacts.
 */
public abstract class RowNoSuggestedContactsBinding extends ViewDataBinding {
  public final TextView tvDetail;

  public final TextView tvTitle;

  protected RowNoSuggestedContactsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvDetail, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvDetail = tvDetail;
    this.tvTitle = tvTitle;
  }
}
