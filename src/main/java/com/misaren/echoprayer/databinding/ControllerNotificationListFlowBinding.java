package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;

/**
 * Holds the notifications flow's views: its own toolbar, the container of its child router and
 * the background that fades in with it. The root carries an id so the change handler can find it.
 */
public abstract class ControllerNotificationListFlowBinding extends ViewDataBinding {
  public final View backgroundView;

  public final ConstraintLayout notificationListFlowRoot;

  public final ChangeHandlerFrameLayout notificationsContentView;

  public final Toolbar notificationsToolbar;

  protected ControllerNotificationListFlowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View backgroundView, ConstraintLayout notificationListFlowRoot,
      ChangeHandlerFrameLayout notificationsContentView, Toolbar notificationsToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundView = backgroundView;
    this.notificationListFlowRoot = notificationListFlowRoot;
    this.notificationsContentView = notificationsContentView;
    this.notificationsToolbar = notificationsToolbar;
  }
}
