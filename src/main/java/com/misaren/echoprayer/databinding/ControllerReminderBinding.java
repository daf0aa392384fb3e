/*
 * Declares the reminder screen's binding type, with eight final view fields: the scroll container,
 * the what-to-pray-for label, button and divider, the next date, time and repeat buttons, and the
 * bottom button container. The subclass passes all of them in one constructor call after mapping
 * the layout. Because the fields are final, callers can keep these references for as long as they
 * hold the binding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.BottomButtonContainer;

public abstract class ControllerReminderBinding extends ViewDataBinding {
  public final BottomButtonContainer bottomButtonLayout;

  public final Button btnNextReminderDate;

  public final Button btnNextReminderTime;

  public final Button btnRepeating;

  public final Button btnWhatToPrayFor;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  public final View dividerWhatToPrayFor;

  public final ScrollView scrollView;

  public final TextView tvWhatToPrayForLabel;

  /**
   * Parameters come in alphabetical field order, not layout slot order, so the subclass has to
   * pick slots out of sequence.
   */
  protected ControllerReminderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomButtonContainer bottomButtonLayout, Button btnNextReminderDate,
      Button btnNextReminderTime, Button btnRepeating, Button btnWhatToPrayFor,
      View dividerWhatToPrayFor, ScrollView scrollView, TextView tvWhatToPrayForLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.btnNextReminderDate = btnNextReminderDate;
    this.btnNextReminderTime = btnNextReminderTime;
    this.btnRepeating = btnRepeating;
    this.btnWhatToPrayFor = btnWhatToPrayFor;
    this.dividerWhatToPrayFor = dividerWhatToPrayFor;
    this.scrollView = scrollView;
    this.tvWhatToPrayForLabel = tvWhatToPrayForLabel;
  }
}
