package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_dashboard_stats.xml, a feed dashboard stats card: a title over a container of
 * stat lines.
 */
public abstract class RowFeedDashboardStatsBinding extends ViewDataBinding {
  public final LinearLayout layoutStats;

  public final TextView tvTitle;

  protected RowFeedDashboardStatsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout layoutStats, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutStats = layoutStats;
    this.tvTitle = tvTitle;
  }
}
