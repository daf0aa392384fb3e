package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Notice shown in place of the add-member row once a group is full; the text view is the root.
 */
public abstract class RowMemberLimitReachedBinding extends ViewDataBinding {
  public final TextView tvRow;

  protected RowMemberLimitReachedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvRow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvRow = tvRow;
  }
}
