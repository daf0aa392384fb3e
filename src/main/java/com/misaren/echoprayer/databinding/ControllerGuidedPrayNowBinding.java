/*
 * Declares the typed view holder for the guided pray-now screen. It has twenty-one public final
 * view references, from the ViewPager and header texts to the timer and play controls and a
 * LoadingIndicatorView. The constructor first passes the component, root and local field count to
 * ViewDataBinding. It then stores each argument in the field of the same name, so each field is
 * set once and never reassigned.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Holds the guided pray-now screen's views: the prayer pager, the top and bottom decorations that
 * slide away on tap, the empty state and the timer controls.
 */
public abstract class ControllerGuidedPrayNowBinding extends ViewDataBinding {
  public final ImageButton btnAddPrayer;

  public final ImageButton btnChangeMode;

  public final Button btnEditPrayer;

  public final Button btnFinishPraying;

  public final ImageButton btnPlayPause;

  public final ImageButton btnTimer;

  public final LinearLayout emptyViewHeader;

  public final LinearLayout footer;

  public final ImageButton goBack;

  /**
   * Typed only as View, so callers must cast it to use any widget-specific methods.
   */
  public final View headerBackground;

  /**
   * A custom widget from com.misaren.widget, not an Android progress bar.
   */
  public final LoadingIndicatorView progressBar;

  public final ImageView topFade;

  public final ImageView topHeaderFade;

  public final TextView tvAddAPrayer;

  public final TextView tvEmptyView;

  public final TextView tvHeaderName;

  public final TextView tvHeaderNameTop;

  public final TextView tvHeaderType;

  public final TextView tvHeaderTypeTop;

  public final TextView tvTimer;

  public final ViewPager viewPager;

  /**
   * The twenty-one view parameters are in alphabetical order of field name, which differs from the
   * slot order the subclass uses. Swapping two arguments of the same type, such as two of the four
   * header TextViews, would still compile but would mix those views up.
   */
  protected ControllerGuidedPrayNowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton btnAddPrayer, ImageButton btnChangeMode,
      Button btnEditPrayer, Button btnFinishPraying, ImageButton btnPlayPause, ImageButton btnTimer,
      LinearLayout emptyViewHeader, LinearLayout footer, ImageButton goBack, View headerBackground,
      LoadingIndicatorView progressBar, ImageView topFade, ImageView topHeaderFade,
      TextView tvAddAPrayer, TextView tvEmptyView, TextView tvHeaderName, TextView tvHeaderNameTop,
      TextView tvHeaderType, TextView tvHeaderTypeTop, TextView tvTimer, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddPrayer = btnAddPrayer;
    this.btnChangeMode = btnChangeMode;
    this.btnEditPrayer = btnEditPrayer;
    this.btnFinishPraying = btnFinishPraying;
    this.btnPlayPause = btnPlayPause;
    this.btnTimer = btnTimer;
    this.emptyViewHeader = emptyViewHeader;
    this.footer = footer;
    this.goBack = goBack;
    this.headerBackground = headerBackground;
    this.progressBar = progressBar;
    this.topFade = topFade;
    this.topHeaderFade = topHeaderFade;
    this.tvAddAPrayer = tvAddAPrayer;
    this.tvEmptyView = tvEmptyView;
    this.tvHeaderName = tvHeaderName;
    this.tvHeaderNameTop = tvHeaderNameTop;
    this.tvHeaderType = tvHeaderType;
    this.tvHeaderTypeTop = tvHeaderTypeTop;
    this.tvTimer = tvTimer;
    this.viewPager = viewPager;
  }
}
