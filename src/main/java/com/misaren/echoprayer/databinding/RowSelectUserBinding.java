/*
 * Stores final references to a chosen contact row's remove button, avatar, email and name views,
 * all supplied by a concrete binding. The class has no behavior of its own.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Chosen contact row with avatar, name, email and remove button.
 */
public abstract class RowSelectUserBinding extends ViewDataBinding {
  public final ImageView btnRemove;

  public final ImageView imgAvatar;

  public final TextView tvEmail;

  public final TextView tvName;

  /**
   * The parameters are two ImageViews and two TextViews in alphabetical order. Callers must pass
   * btnRemove before imgAvatar and tvEmail before tvName, because swapped views of the same type
   * would compile.
   */
  protected RowSelectUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnRemove, ImageView imgAvatar, TextView tvEmail, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRemove = btnRemove;
    this.imgAvatar = imgAvatar;
    this.tvEmail = tvEmail;
    this.tvName = tvName;
  }
}
