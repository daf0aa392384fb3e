package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_group_owner_banner.xml, the static group-owner banner; it binds no views.
 */
public abstract class RowGroupOwnerBannerBinding extends ViewDataBinding {
  protected RowGroupOwnerBannerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
