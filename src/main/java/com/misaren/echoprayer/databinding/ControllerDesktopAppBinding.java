/*
 * Base binding for the desktop-app screen. It exposes the close button and the header background
 * image as public final fields that the constructor sets once from views its subclass locates.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerDesktopAppBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageView imgHeaderBackground;

  protected ControllerDesktopAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnClose, ImageView imgHeaderBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.imgHeaderBackground = imgHeaderBackground;
  }
}
