/*
 * Declares the binding type for choosing a prayer before praying now, exposing the pray-now
 * button, the list of choices and the prompt text as final fields. The subclass assigns these once
 * from the mapped layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ControllerSelectPrayerForPrayNowBinding extends ViewDataBinding {
  public final Button btnPrayNow;

  public final RecyclerView recyclerView;

  public final TextView tvWhatToPrayFor;

  protected ControllerSelectPrayerForPrayNowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnPrayNow, RecyclerView recyclerView,
      TextView tvWhatToPrayFor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPrayNow = btnPrayNow;
    this.recyclerView = recyclerView;
    this.tvWhatToPrayFor = tvWhatToPrayFor;
  }
}
