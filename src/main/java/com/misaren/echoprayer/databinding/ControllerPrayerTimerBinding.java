/*
 * Declares the prayer timer screen's binding type, exposing its title text, timer dial and
 * pray-now button as final fields. The subclass's constructor fills these once from the mapped
 * view tree.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.TimerDial;

public abstract class ControllerPrayerTimerBinding extends ViewDataBinding {
  public final Button btnPrayNow;

  public final TimerDial timerDial;

  public final TextView tvTitle;

  protected ControllerPrayerTimerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnPrayNow, TimerDial timerDial, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPrayNow = btnPrayNow;
    this.timerDial = timerDial;
    this.tvTitle = tvTitle;
  }
}
