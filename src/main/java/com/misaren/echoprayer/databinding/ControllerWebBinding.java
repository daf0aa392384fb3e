/*
 * Keeps the screen's WebView as a final field that a concrete subclass supplies once, forwarding
 * the root and binding component to ViewDataBinding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds the web view screen's WebView.
 */
public abstract class ControllerWebBinding extends ViewDataBinding {
  public final WebView webView;

  protected ControllerWebBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }
}
