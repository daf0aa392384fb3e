/*
 * Holds the invitation row's five views as final fields, set once by the constructor.
 * RowFeedInvitationBindingImpl calls it with views cast from its slot array.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_invitation.xml, one pending feed invitation with follow and ignore buttons.
 */
public abstract class RowFeedInvitationBinding extends ViewDataBinding {
  public final ImageButton btnFollow;

  public final ImageButton btnIgnore;

  public final TextView tvAction;

  public final TextView tvInfo;

  public final TextView tvTitle;

  /**
   * Three parameters are TextViews, so only their position routes tvAction, tvInfo and tvTitle to
   * the right fields.
   */
  protected RowFeedInvitationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnFollow, ImageButton btnIgnore, TextView tvAction, TextView tvInfo,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFollow = btnFollow;
    this.btnIgnore = btnIgnore;
    this.tvAction = tvAction;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
  }
}
