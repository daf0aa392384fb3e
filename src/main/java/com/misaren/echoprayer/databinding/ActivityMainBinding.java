/*
 * Holds typed references to eight views of the main screen: the drawer layout, the router
 * container, the app bar layout with its toolbar and toolbar parent frame, the pray image button,
 * the floating action button and the navigation drawer container. A concrete subclass finds these
 * views in an inflated hierarchy and hands them to the protected constructor. The constructor
 * stores each one in a public final field, so callers can reach them without lookups.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bluelinelabs.conductor.ChangeHandlerFrameLayout;
import com.misaren.widget.NavDrawerContainer;
import com.misaren.widget.TouchHandlingAppBarLayout;
import com.misaren.widget.TouchThroughToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivityMainBinding extends ViewDataBinding {

  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TouchHandlingAppBarLayout appBarLayout, DrawerLayout drawerLayout,
      FloatingActionButton fab, NavDrawerContainer navView, ImageView prayBtn,
      ChangeHandlerFrameLayout routerContainer, TouchThroughToolbar toolbar,
      FrameLayout toolbarParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.navView = navView;
    this.prayBtn = prayBtn;
    this.routerContainer = routerContainer;
    this.toolbar = toolbar;
    this.toolbarParent = toolbarParent;
  }

  @NonNull
  public final TouchHandlingAppBarLayout appBarLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final NavDrawerContainer navView;

  @NonNull
  public final ImageView prayBtn;

  @NonNull
  public final ChangeHandlerFrameLayout routerContainer;

  @NonNull
  public final TouchThroughToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarParent;

}
