/*
 * Base binding for the upgrade screen. It holds seventeen views as public final fields: the action
 * and legal buttons, the badge and header images, a view pager with its dot indicator, a purchase
 * spinner, several text views and a constraint barrier. The constructor takes them in alphabetical
 * field order and stores each one once. The concrete subclass supplies them from its mapped view
 * array.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.misaren.widget.DotPageIndicator;
import com.misaren.widget.LoadingIndicatorView;

public abstract class ControllerEchoPlusUpgradeBinding extends ViewDataBinding {
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnLearnMore;

  @NonNull
  public final Button btnPrivacy;

  @NonNull
  public final Button btnPurchase;

  @NonNull
  public final Button btnRestorePurchases;

  @NonNull
  public final Button btnTOS;

  @NonNull
  public final ImageView imgBadge;

  @NonNull
  public final ImageView imgHeaderBackground;

  /**
   * The dot indicator and the loading spinner are com.misaren.widget views rather than platform
   * widgets.
   */
  @NonNull
  public final DotPageIndicator pageIndicator;

  @NonNull
  public final LoadingIndicatorView purchaseSpinner;

  @NonNull
  public final TextView tvHeaderDetail;

  @NonNull
  public final TextView tvLegaleese;

  @NonNull
  public final TextView tvPurchaseTitle;

  @NonNull
  public final TextView tvSavings;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Parameters follow field order, not the views' positions in the layout; the subclass matches
   * each mapped slot to its parameter.
   */
  protected ControllerEchoPlusUpgradeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier barrier, ImageButton btnClose, Button btnLearnMore,
      Button btnPrivacy, Button btnPurchase, Button btnRestorePurchases, Button btnTOS,
      ImageView imgBadge, ImageView imgHeaderBackground, DotPageIndicator pageIndicator,
      LoadingIndicatorView purchaseSpinner, TextView tvHeaderDetail, TextView tvLegaleese,
      TextView tvPurchaseTitle, TextView tvSavings, TextView tvTitle, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.btnClose = btnClose;
    this.btnLearnMore = btnLearnMore;
    this.btnPrivacy = btnPrivacy;
    this.btnPurchase = btnPurchase;
    this.btnRestorePurchases = btnRestorePurchases;
    this.btnTOS = btnTOS;
    this.imgBadge = imgBadge;
    this.imgHeaderBackground = imgHeaderBackground;
    this.pageIndicator = pageIndicator;
    this.purchaseSpinner = purchaseSpinner;
    this.tvHeaderDetail = tvHeaderDetail;
    this.tvLegaleese = tvLegaleese;
    this.tvPurchaseTitle = tvPurchaseTitle;
    this.tvSavings = tvSavings;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }
}
