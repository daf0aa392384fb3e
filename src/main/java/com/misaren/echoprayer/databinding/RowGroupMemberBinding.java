package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_group_member.xml, one group member; the root TextView is the bound view.
 */
public abstract class RowGroupMemberBinding extends ViewDataBinding {
  public final TextView tvGroupMember;

  protected RowGroupMemberBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvGroupMember) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvGroupMember = tvGroupMember;
  }
}
