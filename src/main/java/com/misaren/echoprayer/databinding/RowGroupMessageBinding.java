/*
 * Holds direct references to the six views of one group-message row, with the root stored as
 * layout. Each field is final and set once by the constructor from views a subclass has already
 * pulled out of the inflated tree. The class adds no binding logic of its own.
 */
package com.misaren.echoprayer.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.misaren.widget.GroupMessageRowLayout;
import com.misaren.widget.WidthWrappingEmojiTextView;

/**
 * Binds row_group_message.xml, one group message; the root GroupMessageRowLayout is the bound view
 * "layout".
 */
public abstract class RowGroupMessageBinding extends ViewDataBinding {
  public final ImageView imgError;

  public final ImageView imgMuted;

  public final GroupMessageRowLayout layout;

  public final WidthWrappingEmojiTextView tvMessage;

  public final TextView tvName;

  public final TextView tvTimestamp;

  /**
   * Parameters come in alphabetical order of field name, not in view-tree order. The subclass must
   * pass each mapped view to the matching parameter.
   */
  protected RowGroupMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgError, ImageView imgMuted, GroupMessageRowLayout layout,
      WidthWrappingEmojiTextView tvMessage, TextView tvName, TextView tvTimestamp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgError = imgError;
    this.imgMuted = imgMuted;
    this.layout = layout;
    this.tvMessage = tvMessage;
    this.tvName = tvName;
    this.tvTimestamp = tvTimestamp;
  }
}
