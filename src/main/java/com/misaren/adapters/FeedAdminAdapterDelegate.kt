/*
 * Binds each kind of feed admin row to its data-binding layout: the sealed base fixes the layout
 * and row class for each delegate, and item() picks the row by position from the shared list. Most
 * delegates only copy text, and the separators bind nothing. The Switch delegate keeps the switch
 * control and the row's BehaviorRelay<Boolean> linked both ways while the holder shows that row;
 * the link ends on the holder's willRecycleSubject or when the lifecycle scope ends.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.echoprayer.databinding.RowFeedAdminLargeSeparatorBinding
import com.misaren.echoprayer.databinding.RowFeedAdminSwitchSeparatorBinding
import com.misaren.echoprayer.databinding.RowFeedSwitchBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowNoteFooterBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import kotlin.reflect.KClass

sealed class FeedAdminAdapterDelegate<Binding : ViewDataBinding, DataType : FeedAdminComponent>(
  @LayoutRes layoutResId: Int,
  dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<FeedAdminComponent>, DataType>(layoutResId,
    dataClass) {
  /**
   * This is a plain index lookup, so a position outside the list throws IndexOutOfBoundsException.
   */
  override fun item(position: Int, items: List<FeedAdminComponent>): FeedAdminComponent =
      items[position]

  class Header : FeedAdminAdapterDelegate<RowListHeaderBinding, FeedAdminComponent.Header>(
      R.layout.row_list_header, FeedAdminComponent.Header::class) {
    override fun onBindViewHolder(
      item: FeedAdminComponent.Header,
      position: Int,
      holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
      payloads: List<Any>
    ) {
      holder.views.tvHeader.text = item.value
    }
  }

  class Name : FeedAdminAdapterDelegate<RowEditableTitleBinding, FeedAdminComponent.Name>(
      R.layout.row_editable_title, FeedAdminComponent.Name::class) {
    override fun onBindViewHolder(
      item: FeedAdminComponent.Name,
      position: Int,
      holder: RxDataBindingViewHolder<out RowEditableTitleBinding>,
      payloads: List<Any>
    ) {
      // The editable title row is reused read-only here, and disabling the field keeps the name
      // from being edited on this screen.
      holder.views.editText.isEnabled = false
      holder.views.editText.setText(item.value)

      // dpToPx(8f) returns a Float, which toInt() truncates toward zero before it is used as pixel
      // padding.
      holder.views.editText.compoundDrawablePadding = holder.context.dpToPx(8f).toInt()
    }
  }

  class SingleLine : FeedAdminAdapterDelegate<RowSingleLineBinding, FeedAdminComponent.SingleLine>(
      R.layout.row_single_line, FeedAdminComponent.SingleLine::class) {
    override fun onBindViewHolder(
      item: FeedAdminComponent.SingleLine,
      position: Int,
      holder: RxDataBindingViewHolder<out RowSingleLineBinding>,
      payloads: List<Any>
    ) {
      holder.views.tvTitle.text = item.value
    }
  }

  class LargeSeparator : FeedAdminAdapterDelegate<RowFeedAdminLargeSeparatorBinding, FeedAdminComponent.LargeSeparator>(
      R.layout.row_feed_admin_large_separator, FeedAdminComponent.LargeSeparator::class) {
    /**
     * Separator rows carry no data, so the layout alone is shown.
     */
    override fun onBindViewHolder(
      item: FeedAdminComponent.LargeSeparator,
      position: Int,
      holder: RxDataBindingViewHolder<out RowFeedAdminLargeSeparatorBinding>,
      payloads: List<Any>
    ) {
    }
  }

  class Switch(
    private val scopeProvider: LifecycleScopeProvider<*>
  ) : FeedAdminAdapterDelegate<RowFeedSwitchBinding, FeedAdminComponent.Switch>(
      R.layout.row_feed_switch, FeedAdminComponent.Switch::class) {
    /**
     * Clearing the old listener before subscribing matters on a recycled holder. The relay replays
     * its latest value on subscribe, and setting isChecked while the previous row's listener is
     * still attached would write this row's state into the previous row's relay.
     */
    override fun onBindViewHolder(
      item: FeedAdminComponent.Switch,
      position: Int,
      holder: RxDataBindingViewHolder<out RowFeedSwitchBinding>,
      payloads: List<Any>
    ) {
      // Set up the title
      holder.views.tvTitle.text = item.title

      // Keep the switch in sync with the relay until the holder is recycled
      holder.views.switchControl.setOnCheckedChangeListener(null)
      // The filter drops values equal to the control's current state, which stops a loop with the
      // listener below. For example, a user toggle writes true to the relay, the relay emits true,
      // and because the switch already shows true, nothing is set again.
      item.checked.filter { it != holder.views.switchControl.isChecked }
          .takeUntil(holder.willRecycleSubject)
          .`as`(AutoDispose.autoDisposable(scopeProvider))
          .subscribe { holder.views.switchControl.isChecked = it }
      // User changes, including those made by toggle() below, are written back into the row's
      // relay through `current`.
      holder.views.switchControl.setOnCheckedChangeListener { _, isChecked ->
        item.checked.current = isChecked
      }

      // Tapping anywhere on the row flips the switch, which fires the checked listener and so
      // updates the relay.
      holder.views.root.setOnClickListener {
        holder.views.switchControl.toggle()
      }
    }
  }

  class SwitchSeparator :
      FeedAdminAdapterDelegate<RowFeedAdminSwitchSeparatorBinding, FeedAdminComponent.SwitchSeparator>(
          R.layout.row_feed_admin_switch_separator, FeedAdminComponent.SwitchSeparator::class) {
    override fun onBindViewHolder(
      item: FeedAdminComponent.SwitchSeparator,
      position: Int,
      holder: RxDataBindingViewHolder<out RowFeedAdminSwitchSeparatorBinding>,
      payloads: List<Any>
    ) {
    }
  }

  class FullPermissionsNote : FeedAdminAdapterDelegate<RowNoteFooterBinding, FeedAdminComponent.FullPermissionsNote>(
      R.layout.row_note_footer, FeedAdminComponent.FullPermissionsNote::class) {
    override fun onBindViewHolder(
      item: FeedAdminComponent.FullPermissionsNote,
      position: Int,
      holder: RxDataBindingViewHolder<out RowNoteFooterBinding>,
      payloads: List<Any>
    ) {
      // The label "NOTE: " is set in the medium font and the explanation after it in the regular
      // font, joined into one styled text.
      holder.views.textView.text = Spans()
          .appendSpans("NOTE: ", Span.Font(holder.context, R.font.brandon_text_medium))
          .appendSpans(
              "\"Full Admin Access\" will allow this admin to edit or delete this feed, " +
                  "add/remove other admins, and have all other permissions above.",
              Span.Font(holder.context, R.font.brandon_text_regular)
          )
    }
  }
}
