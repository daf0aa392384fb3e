package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.BottomButtonContainer;

/**
 * Holds the shared-with screen's views: the list of people a prayer is shared with and the
 * bottom button row.
 */
public abstract class ControllerSharedWithBinding extends ViewDataBinding {
  public final BottomButtonContainer bottomButtonLayout;

  public final RecyclerView recyclerView;

  protected ControllerSharedWithBinding(Object _bindingComponent, View _root, int _localFieldCount,
      BottomButtonContainer bottomButtonLayout, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButtonLayout = bottomButtonLayout;
    this.recyclerView = recyclerView;
  }
}
