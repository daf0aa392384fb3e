/*
 * Exposes the selection image and the title text of a user row as public final fields. The
 * subclass constructor supplies them once, so callers read them directly instead of searching the
 * view tree.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Selectable user row on the send-notifications screen.
 */
public abstract class RowSendNotificationUserBinding extends ViewDataBinding {
  public final ImageView imgSelected;

  public final TextView tvTitle;

  protected RowSendNotificationUserBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgSelected, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSelected = imgSelected;
    this.tvTitle = tvTitle;
  }
}
