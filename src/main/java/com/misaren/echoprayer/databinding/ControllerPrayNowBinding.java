/*
 * Declares the pray-now screen's fifteen views as final fields, set once by
 * ControllerPrayNowBindingImpl when the layout is inflated. Callers reach the pager, the buttons,
 * the empty-state header, the timer footer and the progress indicator through these references
 * instead of looking them up by id. The constructor first hands the component, root and
 * observed-field count to ViewDataBinding and then stores the views.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Holds the pray-now screen's views: the prayer pager, the finish and edit buttons, the empty
 * state and the timer footer.
 */
public abstract class ControllerPrayNowBinding extends ViewDataBinding {
  public final ImageButton btnAddPrayer;

  public final Button btnEditPrayer;

  public final Button btnFinishPraying;

  public final ImageButton btnPlayPause;

  public final ImageButton btnPrayerList;

  public final ImageButton btnTimer;

  public final LinearLayout emptyViewHeader;

  public final LinearLayout footer;

  public final LoadingIndicatorView progressBar;

  public final TextView tvAddAPrayer;

  public final TextView tvEmptyView;

  public final TextView tvHeaderName;

  public final TextView tvHeaderType;

  public final TextView tvTimer;

  public final ViewPager viewPager;

  /**
   * Parameters are sorted by field name. ControllerPrayNowBindingImpl casts id slots 1 to 15 into
   * this order, so btnAddPrayer arrives from slot 7 and viewPager, the last parameter, from slot
   * 1.
   */
  protected ControllerPrayNowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnAddPrayer, Button btnEditPrayer, Button btnFinishPraying,
      ImageButton btnPlayPause, ImageButton btnPrayerList, ImageButton btnTimer,
      LinearLayout emptyViewHeader, LinearLayout footer, LoadingIndicatorView progressBar,
      TextView tvAddAPrayer, TextView tvEmptyView, TextView tvHeaderName, TextView tvHeaderType,
      TextView tvTimer, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddPrayer = btnAddPrayer;
    this.btnEditPrayer = btnEditPrayer;
    this.btnFinishPraying = btnFinishPraying;
    this.btnPlayPause = btnPlayPause;
    this.btnPrayerList = btnPrayerList;
    this.btnTimer = btnTimer;
    this.emptyViewHeader = emptyViewHeader;
    this.footer = footer;
    this.progressBar = progressBar;
    this.tvAddAPrayer = tvAddAPrayer;
    this.tvEmptyView = tvEmptyView;
    this.tvHeaderName = tvHeaderName;
    this.tvHeaderType = tvHeaderType;
    this.tvTimer = tvTimer;
    this.viewPager = viewPager;
  }
}
