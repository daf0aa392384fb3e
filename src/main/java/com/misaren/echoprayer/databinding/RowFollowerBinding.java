/*
 * Keeps a follower row's add and remove buttons and title as final fields, assigned once by the
 * constructor RowFollowerBindingImpl calls.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_follower.xml, one follower or follow request with add and remove buttons.
 */
public abstract class RowFollowerBinding extends ViewDataBinding {
  public final ImageButton btnAdd;

  public final ImageButton btnX;

  public final TextView tvTitle;

  /**
   * btnAdd and btnX are both ImageButtons, so only their order keeps them apart.
   */
  protected RowFollowerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnAdd, ImageButton btnX, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAdd = btnAdd;
    this.btnX = btnX;
    this.tvTitle = tvTitle;
  }
}
