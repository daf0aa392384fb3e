/*
 * Holds the create group screen's handles: two included list header bindings for the group name
 * and the members, an included editable title binding, and the members LinearLayout. Three of the
 * four fields are child ViewDataBinding objects, so callers reach the inner views through those
 * bindings. The protected constructor stores all four after calling ViewDataBinding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ControllerCreateGroupBinding extends ViewDataBinding {

  protected ControllerCreateGroupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RowListHeaderBinding headerGroupMembers,
      RowListHeaderBinding headerGroupName, LinearLayout layoutGroupMembers,
      RowEditableTitleBinding layoutTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerGroupMembers = headerGroupMembers;
    this.headerGroupName = headerGroupName;
    this.layoutGroupMembers = layoutGroupMembers;
    this.layoutTitle = layoutTitle;
  }

  @NonNull
  public final RowListHeaderBinding headerGroupMembers;

  @NonNull
  public final RowListHeaderBinding headerGroupName;

  @NonNull
  public final LinearLayout layoutGroupMembers;

  @NonNull
  public final RowEditableTitleBinding layoutTitle;

}
