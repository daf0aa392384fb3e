/*
 * Abstract holder for the seven views of an organization row; a concrete subclass finds the views
 * in the inflated layout and hands them to the constructor, and after that the public final fields
 * give callers direct access without further lookups.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Holds one organization row: icon, name, contact, link status and the action button.
 */
public abstract class OrganizationRowBinding extends ViewDataBinding {
  public final TextView actionBtn;

  public final ImageView icon;

  public final ImageView statusImg;

  public final LinearLayout statusLay;

  public final TextView statusTV;

  public final TextView tvContact;

  public final TextView tvTitle;

  /**
   * Views arrive in alphabetical order of field name; the first three arguments go unchanged to
   * ViewDataBinding.
   */
  protected OrganizationRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionBtn, ImageView icon, ImageView statusImg, LinearLayout statusLay,
      TextView statusTV, TextView tvContact, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionBtn = actionBtn;
    this.icon = icon;
    this.statusImg = statusImg;
    this.statusLay = statusLay;
    this.statusTV = statusTV;
    this.tvContact = tvContact;
    this.tvTitle = tvTitle;
  }
}
