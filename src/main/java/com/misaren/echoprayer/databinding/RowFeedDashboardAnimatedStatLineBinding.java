/*
 * Exposes a dashboard stat line's label and counting value view as final fields for callers to
 * fill; the subclass finds both by id.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.AnimatedCountTextView;

/**
 * Binds row_feed_dashboard_animated_stat_line.xml, one counted stat line on the feed dashboard.
 */
public abstract class RowFeedDashboardAnimatedStatLineBinding extends ViewDataBinding {
  public final TextView tvLabel;

  /**
   * Kept as AnimatedCountTextView rather than TextView, so callers reach that widget's own methods
   * without a cast.
   */
  public final AnimatedCountTextView tvValue;

  protected RowFeedDashboardAnimatedStatLineBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView tvLabel, AnimatedCountTextView tvValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
  }
}
