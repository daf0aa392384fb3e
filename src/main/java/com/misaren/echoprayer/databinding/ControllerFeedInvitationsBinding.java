/*
 * Base binding for the feed invitations screen. It exposes only its RecyclerView, as a public
 * final field that the constructor assigns once from the view its subclass locates.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ControllerFeedInvitationsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  protected ControllerFeedInvitationsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
