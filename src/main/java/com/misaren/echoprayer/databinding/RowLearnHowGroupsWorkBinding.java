package com.misaren.echoprayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Static row that points to how groups work; it binds no views.
 */
public abstract class RowLearnHowGroupsWorkBinding extends ViewDataBinding {
  protected RowLearnHowGroupsWorkBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
