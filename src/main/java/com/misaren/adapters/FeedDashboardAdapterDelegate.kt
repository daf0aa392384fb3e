/*
 * Binds each kind of feed dashboard component to its own row layout, with one delegate subclass
 * per component type. Each subclass passes its layout id and component class to
 * RxDataBindingAdapterDelegate. The shared item() picks the component by position, and each
 * onBindViewHolder fills the binding's views from it, wiring taps to the supplied action callback
 * where there is one. Stat rows are rebuilt on every bind by clearing layoutStats and inflating
 * fresh children into it. Most rows fade in through fadeIfNeeded, which reads a Boolean through a
 * property reference, so the fade decision follows whatever that property holds when the row is
 * bound.
 */
package com.misaren.adapters

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowBannerBinding
import com.misaren.echoprayer.databinding.RowFeedDashboardAnimatedStatLineBinding
import com.misaren.echoprayer.databinding.RowFeedDashboardHeaderBinding
import com.misaren.echoprayer.databinding.RowFeedDashboardStatLineBinding
import com.misaren.echoprayer.databinding.RowFeedDashboardStatsBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.context
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty0

sealed class FeedDashboardAdapterDelegate<Binding : ViewDataBinding, DataType: Any>(
    layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<FeedDashboardComponent>, DataType>(layoutResId, dataClass) {

    companion object {
        /**
         * Fully opaque; every faded row ends at this alpha, and rows that need no fade are set to
         * it at once.
         */
        val DEFAULT_ALPHA = 1f
    }

    /**
     * Plain positional lookup with no bounds check, so a position outside items throws
     * IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<FeedDashboardComponent>) : FeedDashboardComponent
    {
        return items[position]
    }   
    
    /**
     * Reads the flag through the property reference on each bind. When it is true, the view is
     * shown at full alpha at once; otherwise the view starts transparent and animates to
     * DEFAULT_ALPHA over 400 ms. The flag is not written here, so the row fades again on every
     * bind until the owner of that property sets it to true.
     */
    fun fadeIfNeeded(hasFaded: KMutableProperty0<Boolean>, view : View) {
        when {
            hasFaded.get() -> view.alpha = DEFAULT_ALPHA
            else -> {
                // Alpha is reset to 0 before the animation starts because a recycled view may
                // still be at 1, and the fade would then not be visible.
                view.alpha = 0f

                ObjectAnimator.ofFloat(view, View.ALPHA, DEFAULT_ALPHA)
                    .apply { duration = 400 }
                    .start()
            }
        }
    }    

    /**
     * Binds a single white text line whose tap sends the component's own action to actionListener.
     */
    class Title(private val actionListener: (FeedDashboardAction) -> Unit) : FeedDashboardAdapterDelegate<RowSingleLineBinding, FeedDashboardComponent.Title>(R.layout.row_single_line, FeedDashboardComponent.Title::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.Title, position: Int, holder: RxDataBindingViewHolder<RowSingleLineBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.value
            holder.views.tvTitle.setTextColor(Color.WHITE)
            // The listener is set on every bind so that a recycled row reports the action of the
            // item it now shows, not the action of an earlier item.
            holder.views.root.setOnClickListener { actionListener(item.action) }
            fadeIfNeeded(item.hasFaded, holder.views.root)
        }

    }    

    /**
     * Binds a fixed follow-requests banner that reads nothing from the item; a tap always sends
     * ViewFollowRequests.
     */
    class Banner(private val actionListener: (FeedDashboardAction) -> Unit) : FeedDashboardAdapterDelegate<RowBannerBinding, FeedDashboardComponent.Banner>(R.layout.row_banner, FeedDashboardComponent.Banner::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.Banner, position: Int, holder: RxDataBindingViewHolder<RowBannerBinding>, payloads: List<Any>) {

            val context = holder.context

            holder.views.root.setBackgroundColor(ContextCompat.getColor(context, R.color.toolbar_dark_purple))

            holder.views.tvBanner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_banner_feed, 0, 0, 0)

            // Two white spans of the same 12.5 size that differ only in font: medium for the first
            // phrase and light for the second, joined into one text.
            holder.views.tvBanner.text = Spans().appendSpans("NEW REQUESTS ", Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_medium_normal), Span.Color(Color.WHITE))
                .appendSpans("TO FOLLOW YOUR FEED", Span.TextSize(context, 12.5f), Span.Font(context, R.font.brandon_text_light_normal), Span.Color(Color.WHITE))

            holder.views.root.setOnClickListener { actionListener(FeedDashboardAction.ViewFollowRequests) }

        }

    }

    class Header(private val requestManager: RequestManager) : FeedDashboardAdapterDelegate<RowFeedDashboardHeaderBinding, FeedDashboardComponent.Header>(R.layout.row_feed_dashboard_header, FeedDashboardComponent.Header::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.Header, position: Int, holder: RxDataBindingViewHolder<RowFeedDashboardHeaderBinding>, payloads: List<Any>) {

            // title.first() throws NoSuchElementException on an empty title, so this row needs a
            // non-empty feed title. That first character feeds both the icon fallback and the
            // placeholder suffix.
            holder.views.imgIcon.loadFeedIcon(item.feed.iconUrl, item.feed.title.first(),
                    placeholderImageSuffix(item.feed.title.first()), 5.5f, requestManager)

            holder.views.tvTitle.text = item.feed.title

            // Builds a medium-font number followed by a plain word. For example, null gives "--
            // followers", 1 gives "1 follower" and 5 gives "5 followers".
            val setFollowerText: (Int?) -> Unit = { followerCount ->

                val (followerCountText, followerText) = followerCount?.let {
                    Pair(followerCount.toString(), if (followerCount == 1) "follower" else "followers")
                } ?: Pair("--", "followers")

                holder.views.tvFollowers.text = Spans(followerCountText, Span.Font(holder.context, R.font.brandon_text_medium))
                        .appendSpans(" $followerText")
            }

            setFollowerText(item.feed.followerCount)

        }

    }

    class TimesPrayedFor : FeedDashboardAdapterDelegate<RowFeedDashboardStatsBinding, FeedDashboardComponent.TimesPrayedFor>(R.layout.row_feed_dashboard_stats, FeedDashboardComponent.TimesPrayedFor::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.TimesPrayedFor, position: Int, holder: RxDataBindingViewHolder<RowFeedDashboardStatsBinding>, payloads: List<Any>) {

            holder.views.tvTitle.setText(R.string.times_prayed_for_cap)

            // Clears rows left by an earlier bind of this recycled holder; without it the four
            // stat lines would pile up on every rebind.
            holder.views.layoutStats.removeAllViews()

            val inflater = LayoutInflater.from(holder.context)

            // One line per period, in fixed order: today, last 7 days, last 30 days, all-time.
            listOf(
                FeedDashboardStatRow(item.sessions.day, "today"),
                FeedDashboardStatRow(item.sessions.week, "last 7 days"),
                FeedDashboardStatRow(item.sessions.month, "last 30 days"),
                FeedDashboardStatRow(item.sessions.all, "all-time"))
                    .forEach { feedDashboardStatRow ->

                        val binding = DataBindingUtil.inflate(inflater, R.layout.row_feed_dashboard_animated_stat_line, holder.views.layoutStats, true) as RowFeedDashboardAnimatedStatLineBinding

                        // Only positive counts go through setCount with the animate flag; zero and
                        // any negative value are shown as the literal 0.
                        if (feedDashboardStatRow.value > 0)
                            binding.tvValue.setCount(feedDashboardStatRow.value, item.animated)
                        else
                            binding.tvValue.text = "0"

                        binding.tvLabel.text = feedDashboardStatRow.title
                    }

            // Cleared after the first bind, so later rebinds of this same component pass false to
            // setCount. A newly built component starts with whatever flag it is given.
            item.animated = false
            fadeIfNeeded(item.hasFaded, holder.views.root)
        }

    }

    class TopPrayers : FeedDashboardAdapterDelegate<RowFeedDashboardStatsBinding, FeedDashboardComponent.TopPrayers>(R.layout.row_feed_dashboard_stats, FeedDashboardComponent.TopPrayers::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.TopPrayers, position: Int, holder: RxDataBindingViewHolder<RowFeedDashboardStatsBinding>, payloads: List<Any>) {

            val context = holder.context

            // Plain TOP PRAYERS followed by an italic, black " (last 30 days)" suffix.
            holder.views.tvTitle.text = Spans("TOP PRAYERS")
                .appendSpans(" (last 30 days)", Span.Font(context, R.font.brandon_text_regular_italic), Span.ColorResId(context, R.color.text_color_all_black))

            // Same reason as in TimesPrayedFor: a recycled holder still holds the previous item's
            // lines.
            holder.views.layoutStats.removeAllViews()

            val inflater = LayoutInflater.from(context)

            // withIndex supplies the position so the last row can be told apart; an empty list
            // leaves layoutStats with no rows.
            item.topPrayers.withIndex().forEach { (index, topPrayer) ->

                val binding = DataBindingUtil.inflate(inflater, R.layout.row_feed_dashboard_stat_line, holder.views.layoutStats, true) as RowFeedDashboardStatLineBinding

                // A 15.5-size medium-font number, then the phrase in a 12-size regular font. For
                // example, 3 gives "3 times prayed for", 1 gives "1 time prayed for", and 0 or
                // below gives "-- times prayed for".
                binding.tvValue.text =
                        Spans(
                                text = if (topPrayer.timesPrayedFor > 0) "${topPrayer.timesPrayedFor} "  else "-- ",
                                spans = *arrayOf(
                                        Span.Font(context, R.font.brandon_text_medium_normal),
                                        Span.TextSize(context, 15.5f))
                        ).appendSpans(
                                Spans(if (topPrayer.timesPrayedFor == 1) "time prayed for" else "times prayed for",
                                        Span.Font(context, R.font.brandon_text_regular_normal), Span.TextSize(context, 12f))
                        )

                binding.tvLabel.text = topPrayer.title

                // Only the final line loses the padding its layout gives it; earlier lines keep
                // it.
                if (index == item.topPrayers.size - 1)
                    binding.root.setPadding(0, 0, 0, 0)
            }

            fadeIfNeeded(item.hasFaded, holder.views.root)
        }

    }

    /**
     * Shows a title plus the fixed not-enough-data layout in place of stat lines.
     */
    class NotEnoughData : FeedDashboardAdapterDelegate<RowFeedDashboardStatsBinding, FeedDashboardComponent.NotEnoughData>(R.layout.row_feed_dashboard_stats, FeedDashboardComponent.NotEnoughData::class) {

        override fun onBindViewHolder(item: FeedDashboardComponent.NotEnoughData, position: Int, holder: RxDataBindingViewHolder<RowFeedDashboardStatsBinding>, payloads: List<Any>) {

            holder.views.tvTitle.setText(R.string.prayer_stats_cap)

            // Cleared first so that rebinding does not add the message layout a second time.
            holder.views.layoutStats.removeAllViews()

            LayoutInflater.from(holder.context).inflate(R.layout.row_feed_not_enough_data, holder.views.layoutStats, true)

            fadeIfNeeded(item.hasFaded, holder.views.root)
        }
    }
    
}
