/*
 * Exposes the home screen's seven views as final, typed fields so callers skip id lookups.
 * NotificationsButton keeps its own type, so its methods can be called without a cast. The
 * subclass sets the references once and they never change.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.NotificationsButton;

/**
 * Holds the home screen's views: the pray and add buttons, the notifications button and the
 * streak badge with its tap target.
 */
public abstract class ControllerHomeBinding extends ViewDataBinding {
  public final Button btnAddPrayer;

  public final NotificationsButton btnNotifications;

  public final Button btnPrayNow;

  public final View btnStreak;

  public final ImageView imgStreakIcon;

  public final View streakCountBackground;

  public final TextView tvStreakCount;

  /**
   * Takes the views in field-name order. A slot cast to the wrong type in the subclass fails with
   * a ClassCastException when the binding is built.
   */
  protected ControllerHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnAddPrayer, NotificationsButton btnNotifications, Button btnPrayNow, View btnStreak,
      ImageView imgStreakIcon, View streakCountBackground, TextView tvStreakCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAddPrayer = btnAddPrayer;
    this.btnNotifications = btnNotifications;
    this.btnPrayNow = btnPrayNow;
    this.btnStreak = btnStreak;
    this.imgStreakIcon = imgStreakIcon;
    this.streakCountBackground = streakCountBackground;
    this.tvStreakCount = tvStreakCount;
  }
}
