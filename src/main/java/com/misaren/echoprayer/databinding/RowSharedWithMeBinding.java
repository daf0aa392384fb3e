/*
 * Exposes the icon, title and description views of a shared-with-me row as public final fields,
 * set once by the subclass constructor so callers can fill the row directly.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * One shared-with-me source with icon, title and description.
 */
public abstract class RowSharedWithMeBinding extends ViewDataBinding {
  public final ImageView icon;

  public final TextView tvDescription;

  public final TextView tvTitle;

  protected RowSharedWithMeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView tvDescription, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }
}
