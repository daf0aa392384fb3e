package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.misaren.widget.LoadingIndicatorView;

/**
 * Holds the group messaging screen's views. GroupMessagingLayout places them itself: banner,
 * message list and input bar from top to bottom, the progress bar and empty view on top.
 */
public abstract class ControllerGroupMessagingBinding extends ViewDataBinding {
  public final RowBannerBinding bannerView;

  public final ImageButton btnHeart;

  public final ImageButton btnSend;

  public final EditText editText;

  public final TextView emptyView;

  public final LoadingIndicatorView progressBar;

  public final RecyclerView recyclerView;

  public final View textInputBar;

  protected ControllerGroupMessagingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RowBannerBinding bannerView, ImageButton btnHeart, ImageButton btnSend,
      EditText editText, TextView emptyView, LoadingIndicatorView progressBar,
      RecyclerView recyclerView, View textInputBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerView = bannerView;
    this.btnHeart = btnHeart;
    this.btnSend = btnSend;
    this.editText = editText;
    this.emptyView = emptyView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.textInputBar = textInputBar;
  }
}
