package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;
import com.yalantis.ucrop.view.UCropView;

/**
 * Holds the image cropping screen's views: the crop view, the touch-blocking veil and the
 * progress indicator shown while loading or saving.
 */
public abstract class ControllerImageCroppingBinding extends ViewDataBinding {
  public final View blockingView;

  public final UCropView cropView;

  public final LoadingIndicatorView progressBar;

  protected ControllerImageCroppingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View blockingView, UCropView cropView,
      LoadingIndicatorView progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.blockingView = blockingView;
    this.cropView = cropView;
    this.progressBar = progressBar;
  }
}
