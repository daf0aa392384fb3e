/*
 * Holds typed, final references to six views of one layout: one Button, two ImageViews and three
 * TextViews, each assigned once in the constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The base class for the data binding representation of any resource files
 * that make use of data binding (e.g. <layout>).
 */
@SuppressWarnings("unused")
public abstract class ControllerUpgradeAppBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPlayStore;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDescriptionSecond;

  @NonNull
  public final TextView tvTitle;

  /**
   * The parameters follow the field order. The two ImageViews and the three TextViews share types,
   * so a subclass that passes them out of order still compiles but binds the wrong views.
   */
  protected ControllerUpgradeAppBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnPlayStore, ImageView imageView2, ImageView imageView3, TextView tvDescription,
      TextView tvDescriptionSecond, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPlayStore = btnPlayStore;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.tvDescription = tvDescription;
    this.tvDescriptionSecond = tvDescriptionSecond;
    this.tvTitle = tvTitle;
  }
}
