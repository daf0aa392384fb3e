/*
 * Exposes the views of one shared entry as public final fields: the root layout, the pray button
 * container, and the date, description and title texts. The subclass constructor assigns them
 * once, so callers can fill in text and attach a click handler to the button container.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * One shared batch with subject, date, message and pray button; the row layout is the root.
 */
public abstract class RowSharedDetailsBinding extends ViewDataBinding {
  /**
   * This is the same view as the binding root, so it can be used wherever the whole row is needed.
   */
  public final LinearLayout parent;

  public final RelativeLayout prayParentBtn;

  public final TextView tvDate;

  public final TextView tvDescription;

  public final TextView tvTitle;

  protected RowSharedDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout parent, RelativeLayout prayParentBtn, TextView tvDate, TextView tvDescription,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.parent = parent;
    this.prayParentBtn = prayParentBtn;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }
}
