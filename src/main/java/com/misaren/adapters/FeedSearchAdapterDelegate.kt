package com.misaren.adapters

import android.graphics.Color
import android.os.Handler
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.datamodel.FeedCategory
import com.misaren.echoprayer.databinding.PageFeaturedFeedBannerBinding
import com.misaren.echoprayer.databinding.PageFeaturedFeedIconBinding
import com.misaren.echoprayer.databinding.RowFeedBinding
import com.misaren.echoprayer.databinding.RowFeedEmptyResultsBinding
import com.misaren.echoprayer.databinding.RowFeedFeaturedBannersBinding
import com.misaren.echoprayer.databinding.RowFeedFeaturedIconsBinding
import com.misaren.echoprayer.databinding.RowFeedSearchEdittextBinding
import com.misaren.echoprayer.databinding.RowFeedShareBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.echoprayer.databinding.RowSpinnerBinding
import com.misaren.extensions.bindTo
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.loadFeedBanner
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.jakewharton.rxbinding3.view.focusChanges
import com.jakewharton.rxbinding3.widget.textChanges
import com.uber.autodispose.autoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import kotlin.reflect.KClass

/**
 * Sealed base for the feed-search list's row delegates: each subclass pairs one
 * FeedSearchComponent subtype with its layout and passes both, as a resource id and a KClass, to
 * RxDataBindingAdapterDelegate.
 */
sealed class FeedSearchAdapterDelegate<Binding: ViewDataBinding, DataType: Any>(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<DataType>
): RxDataBindingAdapterDelegate<Binding, List<FeedSearchComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Plain index lookup: position must lie within items, and the component at that index is
     * passed to onBindViewHolder as item.
     */
    override fun item(position: Int, items: List<FeedSearchComponent>): FeedSearchComponent = items[position]

    /**
     * Binds the search field two ways to item.textRelay, so the relay and the EditText each follow
     * the other's changes; scopeProvider ends all three subscriptions when its lifecycle scope
     * ends.
     */
    class Search(
        private val scopeProvider: LifecycleScopeProvider<*>
    ): FeedSearchAdapterDelegate<RowFeedSearchEdittextBinding, FeedSearchComponent.Search>(R.layout.row_feed_search_edittext, FeedSearchComponent.Search::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Search,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedSearchEdittextBinding>,
            payloads: List<Any>
        ) {
            holder.views.editText.apply {
                // Subscriptions from an earlier bind of this holder are ended before the field is
                // reseeded, so they cannot write into a previous item's relay.
                @Suppress("UNCHECKED_CAST")
                (tag as? PublishSubject<Any>)?.onNext(Unit)
                // A fresh signal subject is stored in the view's tag, so the next bind of this
                // holder can end the streams started below.
                val rebound = PublishSubject.create<Any>()
                tag = rebound

                // The field is seeded from the relay's current value, so a recycled holder shows
                // this item's query and not the last one typed.
                setText(item.textRelay.current)

                // Relay-to-field direction: updates apply only when they differ from the shown
                // text and the field is not focused. This keeps outside changes from overwriting
                // the user's typing and keeps a value the field just sent from being written back
                // into it.
                item.textRelay.observeOn(AndroidSchedulers.mainThread())
                    .filter { it != text.toString() && !holder.views.editText.isFocused}
                    .takeUntil(rebound)
                    .autoDispose(scopeProvider)
                    .subscribe {
                        setText(it)
                    }

                // Field-to-relay direction: textChanges also emits the text already in the field
                // when subscribed, so the clear button and placeholder are set right away on bind.
                textChanges()
                    .map { it.toString() }
                    .doOnNext {
                        // Example: with text "ab" the clear button is shown; once the text is ""
                        // it is hidden.
                        holder.views.btnClear.gone = it.isEmpty()
                        // While a text is entered this hides the placeholder even without focus;
                        // the focus stream below handles focus changes with an empty field.
                        holder.views.tvPlaceholder.gone = isFocused || it.isNotEmpty()
                    }
                    .filter { it != item.textRelay.current }
                    .takeUntil(rebound)
                    .autoDispose(scopeProvider)
                    .bindTo(item.textRelay)

                focusChanges()
                    .takeUntil(rebound)
                    .autoDispose(scopeProvider)
                    .subscribe {
                        // The placeholder is hidden while the field is focused or not empty. It is
                        // re-evaluated when focus changes and when the text changes.
                        holder.views.tvPlaceholder.gone = it || text.isNotEmpty()
                    }
            }

            // Clearing goes through setText, so the text stream sees "" and updates the clear
            // button, the placeholder and the relay as if the user had deleted the text.
            holder.views.btnClear.setOnClickListener {
                holder.views.editText.setText("")
            }
        }
    }

    class Header: FeedSearchAdapterDelegate<RowListHeaderBinding, FeedSearchComponent.Header>(R.layout.row_list_header, FeedSearchComponent.Header::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
            payloads: List<Any>
        ) {
            // The header colour is set on every bind, so a recycled view never keeps a colour set
            // elsewhere.
            holder.views.tvHeader.let {
                it.setTextColor(ContextCompat.getColor(holder.context, R.color.text_color_all_black))
                it.text = item.value
            }
        }
    }

    /**
     * Shows featured feeds in a ViewPager that turns itself to the next banner every 5 seconds;
     * the timer restarts whenever the pager is touched or bound again.
     */
    class FeaturedBanners(val requestManager: RequestManager, val clickListener: (com.misaren.datamodel.Feed) -> Unit): FeedSearchAdapterDelegate<RowFeedFeaturedBannersBinding, FeedSearchComponent.FeaturedBanners>(R.layout.row_feed_featured_banners, FeedSearchComponent.FeaturedBanners::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.FeaturedBanners,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedFeaturedBannersBinding>,
            payloads: List<Any>
        ) {
            // The inflater is captured by the pager adapter below and reused for each page it
            // creates.
            val inflater = LayoutInflater.from(holder.context)
            // A new adapter is set on each bind, so pages always come from this item's feeds.
            holder.views.viewPager.adapter = object : PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val pageBinding = DataBindingUtil.inflate<PageFeaturedFeedBannerBinding>(inflater, R.layout.page_featured_feed_banner, container, false)
                    // The count is Int.MAX_VALUE, so the position wraps around the list: with 3
                    // feeds, position 7 gives 7 % 3 = 1, the second feed.
                    val feed = item.feeds[position % item.feeds.size]
                    // The placeholder suffix is derived from the title's first character, so the
                    // title is expected to be non-empty here and in the other feed rows.
                    pageBinding.imgBanner.loadFeedBanner(feed.bannerUrl, placeholderImageSuffix(feed.title.first()), requestManager)
                    pageBinding.imgIcon.loadFeedIcon(feed.iconUrl, feed.title.first(), placeholderImageSuffix(feed.title.first()), radius = 5.5f, requestManager = requestManager)
                    pageBinding.tvTitle.text = feed.title
                    pageBinding.tvDetail.text = feed.description
                    pageBinding.root.setOnClickListener {
                        clickListener(feed)
                    }
                    // A PagerAdapter must add the page to the container itself; the returned root
                    // view is the key checked by isViewFromObject.
                    container.addView(pageBinding.root)
                    return pageBinding.root
                }

                // Pages are removed as the pager leaves them, so only the pages near the current
                // one stay in the view tree.
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    // Each page's key is its own root view, so an identity check is enough.
                    return view == `object`
                }

                override fun getCount(): Int {
                    // An effectively endless count allows endless forward scrolling; with no feeds
                    // it is 0, so instantiateItem and its modulo never run on an empty list.
                    return if (item.feeds.isNotEmpty()) Int.MAX_VALUE else 0
                }
            }

            // Restarts auto-scroll: the Handler and Runnable from any earlier call are read back
            // from the pager's tag and cancelled first, so touches and rebinds never leave two
            // timers running on one pager.
            val delayedScroll = {
                (holder.views.viewPager.tag as? Pair<*, *>)?.apply {
                    (first as? Handler)?.removeCallbacks(second as Runnable)
                }

                Handler().let { handler ->
                    val runnable = object: Runnable {
                        override fun run() {
                            // The chain keeps going only while the row is attached to a window;
                            // once windowToken is null the runnable does not post itself again,
                            // and the timer stops.
                            if (holder.views.root.windowToken != null) {
                                // Each tick moves one page forward with animation; the endless
                                // count keeps currentItem + 1 valid.
                                holder.views.viewPager.setCurrentItem(holder.views.viewPager.currentItem + 1, true)
                                handler.postDelayed(this, 5000)
                            }
                        }
                    }
                    handler.postDelayed(runnable, 5000)

                    // The pair is kept in the tag so the next delayedScroll call can find and
                    // cancel this timer.
                    holder.views.viewPager.tag = Pair(handler, runnable)
                }
            }

            // Any touch pushes the next automatic page turn 5 seconds further out.
            holder.views.viewPager.setOnTouchListener { _, _ ->
               delayedScroll()
               // Returning false leaves the event unconsumed, so the pager still handles swipes
               // itself.
               false
            }
            // The first timer starts at bind time, so the first automatic turn comes 5 seconds
            // after the row is bound.
            delayedScroll()
        }
    }

    /**
     * Shows featured feeds as a horizontal pager of icon pages, several visible at once, each page
     * opening its feed through clickListener.
     */
    class FeaturedIcons(
        val requestManager: RequestManager,
        val clickListener: (com.misaren.datamodel.Feed) -> Unit
    ): FeedSearchAdapterDelegate<RowFeedFeaturedIconsBinding, FeedSearchComponent.FeaturedIcons>(R.layout.row_feed_featured_icons, FeedSearchComponent.FeaturedIcons::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.FeaturedIcons,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedFeaturedIconsBinding>,
            payloads: List<Any>
        ) {
            val inflater = LayoutInflater.from(holder.context)

            // The icon width is read once per bind; getPageWidth turns it into a fraction of the
            // pager's parent width.
            val pageWidth = holder.context.resources.getDimension(R.dimen.feed_featured_icon_width)
            holder.views.viewPager.adapter = object : PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val pageBinding = DataBindingUtil.inflate<PageFeaturedFeedIconBinding>(inflater, R.layout.page_featured_feed_icon, container, false)
                    // Unlike the banner pager, the count equals the list size, so position indexes
                    // the list directly without wrapping.
                    val feed = item.feeds[position]
                    pageBinding.imageView.loadFeedIcon(feed.iconUrl, feed.title.first(), placeholderImageSuffix(feed.title.first()), 7.5f, requestManager)
                    pageBinding.textView.text = feed.title
                    pageBinding.root.setOnClickListener {
                        clickListener(feed)
                    }
                    container.addView(pageBinding.root)
                    return pageBinding.root
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                override fun isViewFromObject(view: View, `object`: Any): Boolean {
                    return view == `object`
                }

                override fun getCount(): Int {
                    return item.feeds.size
                }

                override fun getPageWidth(position: Int): Float {
                    // ViewPager page width is a fraction of the width. Example: a 100px icon width
                    // in a 400px parent gives 0.25, so four pages fit side by side.
                    return pageWidth / (holder.views.viewPager.parent as View).width
                }
            }
        }
    }

    /**
     * One category row; a tap reports ViewCategory with that category to actionListener.
     */
    class Category(
        private val actionListener: (FeedSearchAction) -> Unit
    ): FeedSearchAdapterDelegate<RowSingleLineBinding, FeedSearchComponent.Category>(R.layout.row_single_line, FeedSearchComponent.Category::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Category,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSingleLineBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvTitle.setTextColor(Color.WHITE)
            // This when is used as an expression, so it must cover every FeedCategory; a new enum
            // value will not compile until it is given a label here.
            holder.views.tvTitle.text = when (item.category) {
                FeedCategory.ECHO -> "Echo Feeds"
                FeedCategory.CHURCH -> "Churches"
                FeedCategory.ORGANIZATION -> "Organizations"
                FeedCategory.MISSIONARY -> "Missionaries"
                FeedCategory.BUSINESS -> "Businesses"
                FeedCategory.GROUP -> "Groups"
                FeedCategory.OTHER -> "Other"
            }
            holder.views.root.setOnClickListener {
                actionListener(FeedSearchAction.ViewCategory(item.category))
            }
        }
    }

    /**
     * One search result row; a tap reports ViewFeed with the bound feed to actionListener.
     */
    class Feed(
        private val requestManager: RequestManager,
        private val actionListener: (FeedSearchAction) -> Unit
    ): FeedSearchAdapterDelegate<RowFeedBinding, FeedSearchComponent.Feed>(R.layout.row_feed, FeedSearchComponent.Feed::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Feed,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedBinding>,
            payloads: List<Any>
        ) {
            holder.views.imgIcon.loadFeedIcon(item.feed.iconUrl, item.feed.title.first(), placeholderImageSuffix(item.feed.title.first()), radius = 10f, requestManager = requestManager)

            holder.views.tvFeedName.text = item.feed.title
            holder.views.tvFeedName.setTextColor(ContextCompat.getColor(holder.context, R.color.white))
            // The creator line joins a light-font "Creator: " label with the creator name in the
            // regular font.
            holder.views.tvFeedCreator.setText(
                Spans("Creator: ",
                        Span.Font(holder.context, R.font.brandon_text_light)).appendSpans(
                        Spans(item.feed.creator, Span.Font(holder.context, R.font.brandon_text_regular))
                    )
            )
            holder.views.tvFeedCreator.setTextColor(ContextCompat.getColor(holder.context, R.color.text_color_all_black))
            // Text colours and the ripple are set on each bind, so shared row layouts keep this
            // screen's look when recycled.
            holder.views.root.setRipple(R.color.row_highlight_color_dark_purple)
            holder.views.notificationDot.color = ContextCompat.getColor(holder.context, R.color.text_color_all_black)
            // The notification dot is coloured but always hidden in search results.
            holder.views.notificationDot.gone = true
            holder.views.root.setOnClickListener {
                actionListener(FeedSearchAction.ViewFeed(item.feed))
            }
        }
    }

    /**
     * Loading row; progressBar.startAnimation is called on every bind, so a recycled spinner row
     * starts animating again.
     */
    class Spinner: FeedSearchAdapterDelegate<RowSpinnerBinding, FeedSearchComponent.Spinner>(R.layout.row_spinner, FeedSearchComponent.Spinner::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Spinner,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSpinnerBinding>,
            payloads: List<Any>
        ) {
            holder.views.progressBar.startAnimation()
        }
    }

    /**
     * Empty-results row: shows item.reason.
     */
    class Empty: FeedSearchAdapterDelegate<RowFeedEmptyResultsBinding, FeedSearchComponent.Empty>(R.layout.row_feed_empty_results, FeedSearchComponent.Empty::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Empty,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedEmptyResultsBinding>,
            payloads: List<Any>
        ) {
            holder.views.textView.text = item.reason
            holder.views.textView.setTextColor(Color.WHITE)
            // The divider is shown only when withInvitation is true.
            holder.views.divider.gone = !item.withInvitation
        }
    }

    /**
     * Invitation row; a button tap reports InviteToCreateFeed to actionListener.
     */
    class Share(private val actionListener: (FeedSearchAction) -> Unit): FeedSearchAdapterDelegate<RowFeedShareBinding, FeedSearchComponent.Share>(R.layout.row_feed_share, FeedSearchComponent.Share::class) {
        override fun onBindViewHolder(
            item: FeedSearchComponent.Share,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFeedShareBinding>,
            payloads: List<Any>
        ) {
            holder.views.btnSendInvitation.setOnClickListener {
                actionListener(FeedSearchAction.InviteToCreateFeed)
            }

            // The button label is built from spans setting the font, a 17f text size and the
            // colour; the trailing spaces in the label are part of the text.
            holder.views.btnSendInvitation.setText(
                Spans().appendSpans(
                    "SHARE ECHO FEEDS  ",
                    Span.Font(holder.context, R.font.brandon_text_regular),
                    Span.TextSize(holder.context, 17f),
                    Span.ColorResId(holder.context, R.color.text_color_all_black)
                )
            )
        }
    }
}
