/*
 * Gives callers the loading indicator and text view of the earlier-comments row; a concrete
 * binding resolves them, and this class only stores them.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Row that loads earlier comments.
 */
public abstract class RowPreviousCommentsBinding extends ViewDataBinding {
  public final LoadingIndicatorView loadingIndicator;

  public final TextView textView;

  /**
   * loadingIndicator comes first, matching slot 1 in the subclass, then textView from slot 2.
   */
  protected RowPreviousCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LoadingIndicatorView loadingIndicator, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingIndicator = loadingIndicator;
    this.textView = textView;
  }
}
