/*
 * Renders the notification-settings rows: a constant header, a title with a two-way bound switch,
 * and a footer note. Each delegate is tied to one FeedNotificationsComponent subclass and layout.
 * The Switch delegate links item.checked, a stream with a writable current value, to the switch:
 * incoming values are pushed into the view until the holder is rebound or the scope ends, and user
 * toggles are written back into item.checked. This depends on FeedNotificationsAdapter firing
 * willRecycleSubject before each bind.
 */
package com.misaren.adapters

import android.annotation.SuppressLint

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowFeedSwitchBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowNoteFooterBinding
import com.misaren.extensions.current
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider

import kotlin.reflect.KClass

sealed class FeedNotificationsAdapterDelegate<Binding: ViewDataBinding, DataType: Any>
constructor(@LayoutRes layoutResId: Int, dataClass: KClass<DataType>)
	: RxDataBindingAdapterDelegate<Binding, List<FeedNotificationsComponent>, DataType>(layoutResId, dataClass) {

	/**
	 * Indexes the list directly, so a position past the end throws.
	 */
	override fun item(position: Int, items: List<FeedNotificationsComponent>): FeedNotificationsComponent
		= items[position]

	class Header
		: FeedNotificationsAdapterDelegate<RowListHeaderBinding, FeedNotificationsComponent.Header>(R.layout.row_list_header, FeedNotificationsComponent.Header::class) {

		override fun onBindViewHolder(item: FeedNotificationsComponent.Header, position: Int, holder: RxDataBindingViewHolder<out RowListHeaderBinding>, payloads: List<Any>) {
			// The header text is fixed, so the item's contents are not read.
			holder.views.tvHeader.setText(R.string.my_notifications_cap)
		}
	}

	class Switch(private val scopeProvider: LifecycleScopeProvider<*>)
		: FeedNotificationsAdapterDelegate<RowFeedSwitchBinding, FeedNotificationsComponent.Switch>(R.layout.row_feed_switch, FeedNotificationsComponent.Switch::class) {

		/**
		 * The Disposable from subscribe is dropped; takeUntil and AutoDispose end the subscription
		 * instead.
		 */
		@SuppressLint("CheckResult")
		override fun onBindViewHolder(item: FeedNotificationsComponent.Switch, position: Int, holder: RxDataBindingViewHolder<out RowFeedSwitchBinding>, payloads: List<Any>) {
			holder.views.tvTitle.text = item.title

			// Only apply values that differ from the switch's state, until the holder is recycled
			holder.views.switchControl.setOnCheckedChangeListener(null)
			// With the listener cleared, any value delivered while subscribing sets the switch
			// without being written back. The filter skips values the switch already shows, e.g.
			// true while already checked.
			item.checked
					.filter { it != holder.views.switchControl.isChecked }
					.takeUntil(holder.willRecycleSubject)
					.run { `as`(AutoDispose.autoDisposable(scopeProvider)) }
					.subscribe( { holder.views.switchControl.isChecked = it } )

			// When the stream sets isChecked, this listener writes the same value back to current,
			// and the filter then drops that echo because it matches the switch, which stops a
			// loop.
			holder.views.switchControl.setOnCheckedChangeListener { view, isChecked ->
				item.checked.current = isChecked
			}

			// Tapping anywhere on the row toggles the switch, which runs the listener above.
			holder.views.root.setOnClickListener {
				holder.views.switchControl.toggle()
			}
		}
	}

	class Footer
		: FeedNotificationsAdapterDelegate<RowNoteFooterBinding, FeedNotificationsComponent.Footer>(R.layout.row_note_footer, FeedNotificationsComponent.Footer::class) {

		// Padding is set on every bind, and left, right and bottom are forced to zero.
		override fun onBindViewHolder(item: FeedNotificationsComponent.Footer, position: Int, holder: RxDataBindingViewHolder<out RowNoteFooterBinding>, payloads: List<Any>) {
			// Top spacing above the note; toInt() truncates the dpToPx result to whole pixels.
			holder.views.root.setPadding(0, holder.context.dpToPx(32f).toInt(), 0, 0 )
			// Joins a medium-weight "NOTE: " label with the explanation in the regular font.
			holder.views.textView.setText(
					Spans()
						.appendSpans("NOTE: ", Span.Font(holder.context, R.font.brandon_text_medium))
						.appendSpans("These notification settings will only apply to you personally on this specific feed.", Span.Font(holder.context, R.font.brandon_text_regular))
			)
		}
	}
}
