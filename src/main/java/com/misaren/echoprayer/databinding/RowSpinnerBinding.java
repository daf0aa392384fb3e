/*
 * Exposes the row's loading indicator to callers as progressBar; RowSpinnerBindingImpl finds it by
 * id and passes it through this constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Row holding a loading indicator.
 */
public abstract class RowSpinnerBinding extends ViewDataBinding {
  public final LoadingIndicatorView progressBar;

  protected RowSpinnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingIndicatorView progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }
}
