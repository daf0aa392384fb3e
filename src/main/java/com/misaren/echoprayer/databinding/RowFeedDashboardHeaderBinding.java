/*
 * Makes the header's icon, title and follower-count views reachable as final fields, each set once
 * by the subclass constructor.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_dashboard_header.xml, the feed dashboard header: icon, title and follower count.
 */
public abstract class RowFeedDashboardHeaderBinding extends ViewDataBinding {
  public final ImageView imgIcon;

  /**
   * Title and follower count are both TextViews, so passing them in swapped order would compile
   * without any error.
   */
  public final TextView tvFollowers;

  public final TextView tvTitle;

  protected RowFeedDashboardHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgIcon, TextView tvFollowers, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgIcon = imgIcon;
    this.tvFollowers = tvFollowers;
    this.tvTitle = tvTitle;
  }
}
