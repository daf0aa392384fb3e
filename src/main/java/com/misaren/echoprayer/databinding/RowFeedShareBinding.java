/*
 * Holds the share row's single invitation button as a final field. It is set once by the
 * constructor, which RowFeedShareBindingImpl calls with slot 1 of its array.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_feed_share.xml, the share-feeds invitation button row.
 */
public abstract class RowFeedShareBinding extends ViewDataBinding {
  public final Button btnSendInvitation;

  protected RowFeedShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSendInvitation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSendInvitation = btnSendInvitation;
  }
}
