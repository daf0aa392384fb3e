package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.SwipeRefreshLayout;

/**
 * Holds the guided prayer detail screen's views: the prayer list, the pray button, the bottom
 * buttons and the back button that stands in for the hidden toolbar.
 */
public abstract class ControllerGuidedDetailsBinding extends ViewDataBinding {
  public final LinearLayout bottomButtonLayout;

  public final Button btnPrayNow;

  public final ImageButton goBack;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefreshLayout;

  protected ControllerGuidedDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bottomButtonLayout, Button btnPrayNow, ImageButton goBack,
      RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.btnPrayNow = btnPrayNow;
    this.goBack = goBack;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }
}
