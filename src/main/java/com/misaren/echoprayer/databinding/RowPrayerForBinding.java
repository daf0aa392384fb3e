/*
 * Exposes the ItemListTextView that lists the people a prayer is for as a final field, set once by
 * the subclass after it maps the inflated layout.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ItemListTextView;

/**
 * Row listing whom a prayer is for.
 */
public abstract class RowPrayerForBinding extends ViewDataBinding {
  public final ItemListTextView tvPrayerFor;

  protected RowPrayerForBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemListTextView tvPrayerFor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvPrayerFor = tvPrayerFor;
  }
}
