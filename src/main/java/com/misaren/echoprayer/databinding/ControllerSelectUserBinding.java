/*
 * Declares the user selection screen's binding type, exposing the search field, the result list,
 * an arrow image and the included separator's binding as final fields. The subclass assigns these
 * once from the mapped layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.ChipsSearchTextField;

public abstract class ControllerSelectUserBinding extends ViewDataBinding {
  /**
   * Holds the included separator's binding rather than a view; the subclass casts slot 1 to this
   * type.
   */
  public final RowSeparatorBinding divider;

  public final ImageView imgArrowNoSuggestedContacts;

  public final RecyclerView recyclerView;

  public final ChipsSearchTextField tvSearch;

  protected ControllerSelectUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RowSeparatorBinding divider, ImageView imgArrowNoSuggestedContacts, RecyclerView recyclerView,
      ChipsSearchTextField tvSearch) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.imgArrowNoSuggestedContacts = imgArrowNoSuggestedContacts;
    this.recyclerView = recyclerView;
    this.tvSearch = tvSearch;
  }
}
