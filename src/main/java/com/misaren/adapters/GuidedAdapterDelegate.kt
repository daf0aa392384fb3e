/*
 * Binds the three row kinds of a guided screen: a banner header, a prayer row and an empty-result
 * message. Each nested delegate pairs one layout with one GuidedComponent subtype and fills that
 * row's data-binding views from the item. The base class resolves items by index from the shared
 * component list. Taps are not handled here but reported as GuidedAction values through a callback
 * given at construction. Each bind sets visibility and swipe buttons explicitly, so a reused view
 * does not keep state from an earlier item.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.datamodel.PrayerStatus
import com.misaren.echoprayer.databinding.RowFeedEmptyResultsBinding
import com.misaren.echoprayer.databinding.RowGuidedHeaderBinding
import com.misaren.echoprayer.databinding.RowPrayerGuidedBinding
import com.misaren.extensions.context
import com.misaren.extensions.loadGuidedBanner
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.extensions.gone
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.widget.SwipeButton
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.Observable
import kotlin.reflect.KClass

/**
 * The private constructor means only the nested Header, Prayer and NoPrayers classes can extend
 * this delegate.
 */
abstract class GuidedAdapterDelegate<Binding : ViewDataBinding, DataType : Any> private constructor(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<DataType>
)
    : RxDataBindingAdapterDelegate<Binding, List<GuidedComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Plain index lookup with no bounds check, so position must be within the list.
     */
    override fun item(position: Int, items: List<GuidedComponent>): GuidedComponent = items[position]

    class Header(
        private val requestManager: RequestManager,
        private val scrollListener: Observable<Int>,
        private val scopeProvider: LifecycleScopeProvider<*>,
        private val actionListener: (GuidedAction) -> Unit
    )
        : GuidedAdapterDelegate<RowGuidedHeaderBinding, GuidedComponent.Header>(
        R.layout.row_guided_header,
        GuidedComponent.Header::class
    ) {

        /**
         * Both item.guided.title.first() calls throw on an empty title, so a header needs a title
         * of at least one character.
         */
        override fun onBindViewHolder(
            item: GuidedComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGuidedHeaderBinding>,
            payloads: List<Any>
        ) {
            holder.views.imgBanner.loadGuidedBanner(
                url = item.guided.bannerUrl,
                backgroundSuffix = placeholderImageSuffix(item.guided.title.first()),
                requestManager = requestManager
            )
            holder.views.tvLetter.text = item.guided.title.first().toString()
            holder.views.tvTitle.text = item.guided.title
            holder.views.tvCreator.text = item.guided.creator
            // The description view is hidden for a null or empty description, but its text is
            // still assigned either way.
            holder.views.tvDescription.gone = item.guided.description.isNullOrEmpty()
            holder.views.tvDescription.text = item.guided.description

            holder.views.btnShare.gone = true
            holder.views.btnShare.setOnClickListener { actionListener(GuidedAction.ShareFeed) }

            // These header controls are hidden on every bind, so none of them ever shows in this
            // row.
            holder.views.btnMute.gone = true
            holder.views.btnFollowingEdit.gone = true
            holder.views.tvUrl.gone = true
            holder.views.btnFollowerCount.gone = true
            holder.views.imgPin.gone = true
            holder.views.tvLocation.gone = true
        }
    }

    class Prayer(
        private val prayerActionListener: (GuidedAction) -> Unit
    )
        : GuidedAdapterDelegate<RowPrayerGuidedBinding, GuidedComponent.Prayer>(
        R.layout.row_prayer_guided,
        GuidedComponent.Prayer::class
    ) {

        override fun onBindViewHolder(
            item: GuidedComponent.Prayer,
            position: Int,
            holder: RxDataBindingViewHolder<out RowPrayerGuidedBinding>,
            payloads: List<Any>
        ) {
            // Closes the swipe layout first so a row that was left swiped open does not show its
            // buttons for the new item.
            holder.views.swipeRevealLayout.close(false)
            holder.views.tvTitle.text = item.prayer.title
            holder.views.tvDescription.text = item.prayer.description
            // The dot colour depends on status: ACTIVE gives dark purple, and any other status
            // gives blue.
            holder.views.notificationDot.color = ContextCompat.getColor(
                holder.context,
                if (item.prayer.status == PrayerStatus.ACTIVE) R.color.accent_color_dark_purple
                else R.color.accent_color_blue
            )

            // The dot is visible only when the item has a notification.
            holder.views.notificationDot.gone = !item.hasNotification


            // An editable prayer gets a single right-side answer button that sends AnswerPrayer.
            // Otherwise both sides are cleared so the button does not remain from an earlier item.
            if (item.canEditPrayer) {
                holder.views.swipeRevealLayout.setLeftViews()
                holder.views.swipeRevealLayout.setRightViews(SwipeButton(
                    context = holder.context,
                    background = R.color.swipe_button_answer,
                    icon = R.drawable.ic_cell_swipe_answer,
                    clickListener = { prayerActionListener(GuidedAction.AnswerPrayer(item.prayer)) }
                ))
            } else {
                holder.views.swipeRevealLayout.setLeftViews()
                holder.views.swipeRevealLayout.setRightViews()
            }

            holder.views.tvShareCount.gone = true

            // Both the pray button and its parent send the same ViewPrayer action with the
            // position captured at bind time.
            holder.views.prayBtn.setOnClickListener {
                prayerActionListener(GuidedAction.ViewPrayer(item.prayer, position))
            }
            holder.views.prayParentBtn.setOnClickListener {
                prayerActionListener(GuidedAction.ViewPrayer(item.prayer, position))
            }
        }
    }

    /**
     * The empty-result row only shows the item's message.
     */
    class NoPrayers : GuidedAdapterDelegate<RowFeedEmptyResultsBinding, GuidedComponent.NoPrayers>(
        R.layout.row_feed_empty_results,
        GuidedComponent.NoPrayers::class
    ) {

        override fun onBindViewHolder(
            item: GuidedComponent.NoPrayers,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedEmptyResultsBinding>,
            payloads: List<Any>
        ) {
            holder.views.textView.text = item.message
        }
    }
}
