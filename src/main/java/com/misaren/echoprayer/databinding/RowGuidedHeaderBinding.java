/*
 * Groups the twelve views of the guided header as public final fields: four buttons (one an
 * ImageButton), two ImageViews and six TextViews. Each is assigned exactly once from the
 * constructor's arguments and never reassigned, so a caller can hold the references for the life
 * of the binding. The class adds no logic.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Binds row_guided_header.xml, the guided prayer screen header.
 */
public abstract class RowGuidedHeaderBinding extends ViewDataBinding {
  public final Button btnFollowerCount;

  public final Button btnFollowingEdit;

  public final ImageButton btnMute;

  public final Button btnShare;

  public final ImageView imgBanner;

  public final ImageView imgPin;

  public final TextView tvCreator;

  public final TextView tvDescription;

  public final TextView tvLetter;

  public final TextView tvLocation;

  public final TextView tvTitle;

  public final TextView tvUrl;

  /**
   * Parameters come in alphabetical order of field name, not in layout order. The subclass must
   * map each view to the right argument.
   */
  protected RowGuidedHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnFollowerCount, Button btnFollowingEdit, ImageButton btnMute, Button btnShare,
      ImageView imgBanner, ImageView imgPin, TextView tvCreator, TextView tvDescription,
      TextView tvLetter, TextView tvLocation, TextView tvTitle, TextView tvUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFollowerCount = btnFollowerCount;
    this.btnFollowingEdit = btnFollowingEdit;
    this.btnMute = btnMute;
    this.btnShare = btnShare;
    this.imgBanner = imgBanner;
    this.imgPin = imgPin;
    this.tvCreator = tvCreator;
    this.tvDescription = tvDescription;
    this.tvLetter = tvLetter;
    this.tvLocation = tvLocation;
    this.tvTitle = tvTitle;
    this.tvUrl = tvUrl;
  }
}
