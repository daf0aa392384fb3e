/*
 * Exposes the spinner row's LoadingIndicatorView as a final field set once by the constructor. The
 * class binds no data and keeps no other state.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Binds row_group_messaging_spinner.xml, the loading row of group messages.
 */
public abstract class RowGroupMessagingSpinnerBinding extends ViewDataBinding {
  public final LoadingIndicatorView progressBar;

  protected RowGroupMessagingSpinnerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LoadingIndicatorView progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }
}
