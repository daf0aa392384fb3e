/*
 * Holds final references to the views of one prayer comment row: like heart and count, sender,
 * mute icon, a second-level indicator, an expandable message, timestamp and reply button. The
 * subclass resolves these from the inflated layout and passes them to the constructor, which only
 * stores them. Callers fill and wire the views through these fields.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.ReadMoreTextView;

/**
 * One prayer comment with sender, time, message, like and reply controls.
 */
public abstract class RowPrayerCommentBinding extends ViewDataBinding {
  public final ImageView btnHeart;

  public final TextView btnReply;

  public final TextView btnSender;

  public final ImageView imgMuted;

  public final View secondLevelIndicator;

  public final TextView tvLikeCount;

  public final ReadMoreTextView tvMessage;

  public final TextView tvTimestamp;

  protected RowPrayerCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnHeart, TextView btnReply, TextView btnSender, ImageView imgMuted,
      View secondLevelIndicator, TextView tvLikeCount, ReadMoreTextView tvMessage,
      TextView tvTimestamp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnHeart = btnHeart;
    this.btnReply = btnReply;
    this.btnSender = btnSender;
    this.imgMuted = imgMuted;
    this.secondLevelIndicator = secondLevelIndicator;
    this.tvLikeCount = tvLikeCount;
    this.tvMessage = tvMessage;
    this.tvTimestamp = tvTimestamp;
  }
}
