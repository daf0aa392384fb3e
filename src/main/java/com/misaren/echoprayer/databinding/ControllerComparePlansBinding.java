/*
 * Holds the single imageView4 handle of the compare plans layout. The protected constructor stores
 * it after passing the binding component, root and local field count to ViewDataBinding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerComparePlansBinding extends ViewDataBinding {

  protected ControllerComparePlansBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageView4) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView4 = imageView4;
  }

  @NonNull
  public final ImageView imageView4;

}
