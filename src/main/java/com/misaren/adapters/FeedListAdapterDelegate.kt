/*
 * Defines the two row renderers FeedListAdapter picks between, each binding a
 * FeedListComponent.Feed into a data-binding layout. The sealed base passes a layout id and the
 * Feed class to RxDataBindingAdapterDelegate and maps a position to its list element. AnsweredFeed
 * shows the feed title with its prayer titles in blue. Feed loads an icon through the shared Glide
 * RequestManager and builds a styled creator line in black. Both show the notification dot only
 * when hasNotifications is true.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding

import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowFeedBinding
import com.misaren.echoprayer.databinding.RowGroupBinding
import com.misaren.extensions.context
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans

import kotlin.reflect.KClass

sealed class FeedListAdapterDelegate<Binding: ViewDataBinding, DataType: Any>
	constructor(@LayoutRes layoutResId: Int, dataClass: KClass<DataType>)
	: RxDataBindingAdapterDelegate<Binding, List<FeedListComponent>, DataType>(layoutResId, dataClass) {

	/**
	 * Indexes the list directly, so a position past the end throws.
	 */
	override fun item(position: Int, items: List<FeedListComponent>): FeedListComponent = items[position]

	class AnsweredFeed
		: FeedListAdapterDelegate<RowGroupBinding, FeedListComponent.Feed>(R.layout.row_group, FeedListComponent.Feed::class) {

		override fun onBindViewHolder(item: FeedListComponent.Feed, position: Int, holder: RxDataBindingViewHolder<out RowGroupBinding>, payloads: List<Any>) {
			// Null prayers become an empty list, so setItems always receives a list.
			val prayerNames = item.prayers?.map { it.title } ?: listOf()
			holder.views.tvGroupName.text = item.feed.title
			holder.views.tvGroupMembers.apply {
				setTextColor(ContextCompat.getColor(holder.context, R.color.text_color_blue))
				setItems("Prayers: ", prayerNames, false)
			}
			holder.views.root.setRipple(R.color.row_highlight_color_blue)
			holder.views.notificationDot.color = ContextCompat.getColor(holder.context, R.color.accent_color_blue)
			// The flag is inverted because gone = true hides the dot, e.g. hasNotifications false
			// hides it.
			holder.views.notificationDot.gone = !item.hasNotifications
		}
	}

	/**
	 * The injected RequestManager is reused for every icon load this delegate makes.
	 */
	class Feed(private val requestManager: RequestManager)
		: FeedListAdapterDelegate<RowFeedBinding, FeedListComponent.Feed>(R.layout.row_feed, FeedListComponent.Feed::class) {

		override fun onBindViewHolder(item: FeedListComponent.Feed, position: Int, holder: RxDataBindingViewHolder<out RowFeedBinding>, payloads: List<Any>) {
			holder.views.run {
				// The title must be non-empty because first() throws on an empty string; for a
				// title like "Grace", 'G' is both the fallback letter and the input to
				// placeholderImageSuffix.
				imgIcon.loadFeedIcon(
					item.feed.iconUrl,
					item.feed.title.first(),
					placeholderImageSuffix(item.feed.title.first()),
					10f,
					requestManager
				)
				tvFeedName.text = item.feed.title
				// Two spans are joined so the "Creator: " label uses the light font and the
				// creator name uses the regular font.
				tvFeedCreator.text =
					Spans("Creator: ", Span.Font(holder.context, R.font.brandon_text_light))
							.appendSpans(Spans(item.feed.creator, Span.Font(holder.context, R.font.brandon_text_regular)))
				tvFeedCreator.setTextColor(ContextCompat.getColor(holder.context, R.color.text_color_all_black))
				root.setRipple(R.color.row_highlight_color_all_black)
				// The dot is black here, whereas AnsweredFeed uses the blue accent.
				notificationDot.color = ContextCompat.getColor(holder.context, R.color.text_color_all_black)
				notificationDot.gone = !item.hasNotifications
			}
		}
	}
}
