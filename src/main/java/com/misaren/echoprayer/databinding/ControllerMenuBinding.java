/*
 * Declares the typed view fields that ControllerMenuBindingImpl fills after inflation, so drawer
 * code reaches these views without looking them up by id. The constructor first hands the binding
 * component, root and observed-field count to ViewDataBinding and then stores each view. Every
 * field is final, so these references never change for the life of the binding.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.NotificationsButton;

/**
 * Holds the navigation drawer's views: the header with the pray and notifications buttons and
 * the membership badge, and the menu list.
 */
public abstract class ControllerMenuBinding extends ViewDataBinding {
  public final NotificationsButton btnNotifications;

  public final Button btnPrayNow;

  public final ImageView headerBackground;

  public final ImageView imgEchoPlusBadge;

  public final RecyclerView recyclerView;

  /**
   * Views arrive sorted by field name, not by layout position. ControllerMenuBindingImpl reorders
   * its id-indexed array into this order, so adding a view needs both a parameter here and a
   * matching cast there.
   */
  protected ControllerMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NotificationsButton btnNotifications, Button btnPrayNow, ImageView headerBackground,
      ImageView imgEchoPlusBadge, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNotifications = btnNotifications;
    this.btnPrayNow = btnPrayNow;
    this.headerBackground = headerBackground;
    this.imgEchoPlusBadge = imgEchoPlusBadge;
    this.recyclerView = recyclerView;
  }
}
