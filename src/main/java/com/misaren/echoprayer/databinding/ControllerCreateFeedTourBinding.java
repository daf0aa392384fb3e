/*
 * Exposes the feed tour screen's view pager, dot page indicator, and the create feed and
 * invite-to-create-feed buttons as public final fields. The protected constructor passes the
 * binding component, root and local field count to ViewDataBinding, then stores each view. The
 * class holds no listeners or data, so callers wire the pager, indicator and buttons themselves.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.misaren.widget.DotPageIndicator;

public abstract class ControllerCreateFeedTourBinding extends ViewDataBinding {

  protected ControllerCreateFeedTourBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnCreateFeed, Button btnInviteToCreateFeed,
      DotPageIndicator pageIndicator, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreateFeed = btnCreateFeed;
    this.btnInviteToCreateFeed = btnInviteToCreateFeed;
    this.pageIndicator = pageIndicator;
    this.viewPager = viewPager;
  }

  @NonNull
  public final Button btnCreateFeed;

  @NonNull
  public final Button btnInviteToCreateFeed;

  @NonNull
  public final DotPageIndicator pageIndicator;

  @NonNull
  public final ViewPager viewPager;

}
