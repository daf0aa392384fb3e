/*
 * Binds the rows of a feed list (an empty-results message, the feed header, a dashboard banner and
 * prayer rows) into data-binding view holders. Each nested delegate is tied to one FeedComponent
 * subtype through the data class it passes to RxDataBindingAdapterDelegate, and all of them read
 * their item from the same List<FeedComponent>. Taps are not handled here: each one becomes a
 * FeedAction sent to a listener lambda given at construction. The header also subscribes to a
 * scroll Observable on every bind to drive the banner parallax. That subscription ends when the
 * holder's recycle signal fires or the lifecycle scope ends.
 */
package com.misaren.adapters

import android.graphics.Color
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.datamodel.FeedPrivacy
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.echoprayer.databinding.RowBannerBinding
import com.misaren.echoprayer.databinding.RowFeedEmptyResultsBinding
import com.misaren.echoprayer.databinding.RowFeedHeaderBinding
import com.misaren.echoprayer.databinding.RowPrayerBinding
import com.misaren.extensions.context
import com.misaren.extensions.loadFeedBanner
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.widget.SwipeButton
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.Observable
import kotlin.reflect.KClass

/**
 * Fixes the adapter's item type to List<FeedComponent> for every subclass, so the subclasses only
 * differ in binding type, layout and data class.
 */
internal sealed class FeedAdapterDelegate<B : ViewDataBinding, D : Any>(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<D>
) : RxDataBindingAdapterDelegate<B, List<FeedComponent>, D>(layoutResId, dataClass) {

    /**
     * Indexes the list directly, so a position outside the list throws IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<FeedComponent>): FeedComponent =
        items[position]

    class NoPrayers : FeedAdapterDelegate<RowFeedEmptyResultsBinding, FeedComponent.NoPrayers>(
        R.layout.row_feed_empty_results,
        FeedComponent.NoPrayers::class
    ) {
        override fun onBindViewHolder(item: FeedComponent.NoPrayers, position: Int, holder: RxDataBindingViewHolder<out RowFeedEmptyResultsBinding>, payloads: List<Any>) {
            holder.views.textView.setText(item.message)
        }
    }

    class Header(private val requestManager: RequestManager,
                 private val scrollListener: Observable<Int>,
                 private val scopeProvider: LifecycleScopeProvider<*>,
                 private val actionListener: (FeedAction) -> Unit) :
        FeedAdapterDelegate<RowFeedHeaderBinding, FeedComponent.Header>(
            R.layout.row_feed_header,
            FeedComponent.Header::class
        ) {
        /**
         * Each visibility flag is set in both branches of its condition, so a recycled holder
         * never keeps a view state from the previous feed. The title must be non-empty, because
         * first() throws on an empty string.
         */
        override fun onBindViewHolder(item: FeedComponent.Header, position: Int, holder: RxDataBindingViewHolder<out RowFeedHeaderBinding>, payloads: List<Any>) {
            // The title's first character chooses the placeholder suffix for both images and is
            // also the fallback letter passed to the icon loader.
            holder.views.imgBanner.loadFeedBanner(item.feed.bannerUrl, placeholderImageSuffix(item.feed.title.first()), requestManager)
            holder.views.imgIcon.loadFeedIcon(item.feed.iconUrl, item.feed.title.first(), placeholderImageSuffix(item.feed.title.first()), 5.5f, requestManager)
            holder.views.tvTitle.text = item.feed.title
            holder.views.tvCreator.text = item.feed.creator
            holder.views.tvDescription.text = item.feed.description
            holder.views.tvDescription.gone = item.feed.description.isNullOrEmpty()
            // Share is hidden only for a private feed whose subscription exists and has
            // canManageFollowers false. With a null subscription the comparison is false, so share
            // stays visible.
            holder.views.btnShare.gone = item.feed.privacy == FeedPrivacy.PRIVATE && item.subscription?.canManageFollowers == false
            holder.views.btnShare.setOnClickListener { actionListener(FeedAction.ShareFeed) }
            if (item.subscription?.status == SubscriptionStatus.SUBSCRIBED) {
                holder.views.btnMute.gone = false
                holder.views.btnMute.setOnClickListener { actionListener(FeedAction.ViewNotificationSettings(item.subscription!!)) }
                holder.views.btnFollowingEdit.gone = false
                // Full permissions give "EDIT" with the edit icon; otherwise the row shows
                // "FOLLOWING" with a check icon. The click below makes the same split between
                // EditFeed and UnfollowFeed.
                holder.views.btnFollowingEdit.text = if (item.subscription?.hasFullPermissions == true) "EDIT" else "FOLLOWING"
                holder.views.btnFollowingEdit.setCompoundDrawablesWithIntrinsicBounds(if (item.subscription?.hasFullPermissions == true) R.drawable.ic_feed_header_edit else R.drawable.ic_feed_header_check, 0, 0, 0)
                holder.views.btnFollowingEdit.setOnClickListener {
                    if (item.subscription!!.hasFullPermissions) actionListener(FeedAction.EditFeed(item.subscription!!)) else actionListener(FeedAction.UnfollowFeed(item.subscription!!))
                }
            } else {
                holder.views.btnMute.gone = true
                holder.views.btnFollowingEdit.gone = true
            }
            if (item.feed.creatorUrl.isNullOrEmpty()) {
                holder.views.tvUrl.gone = true
            } else {
                var text = item.feed.creatorUrl!!
                if (text.startsWith("https://")) text = text.substring(8)
                else if (text.startsWith("http://")) text = text.substring(7)
                else if (text.startsWith("mailto:")) text = text.substring(7)
                if (text.endsWith("/")) text = text.substring(0, text.length - 1)
                holder.views.tvUrl.text = text
                holder.views.tvUrl.setOnClickListener {
                    actionListener(FeedAction.ViewFeedWebsite)
                }
                holder.views.tvUrl.gone = false
            }
            // A missing count shows dashes, 1 uses the singular, and any other value is printed as
            // is, for example 0 gives "0 followers".
            holder.views.btnFollowerCount.text = when (item.feed.followerCount) {
                null -> "--- followers"
                1 -> "1 follower"
                else -> "${item.feed.followerCount} followers"
            }
            // Opening the follower list needs canManageFollowers to be true; a null subscription
            // or false leaves no listener set here.
            if (item.subscription?.canManageFollowers == true) {
                holder.views.btnFollowerCount.setOnClickListener {
                    actionListener(FeedAction.ViewFollowers)
                }
            }
            // The pin icon and the location text are always shown or hidden together.
            if (item.feed.location.isNullOrEmpty()) {
                holder.views.imgPin.gone = true
                holder.views.tvLocation.gone = true
            } else {
                holder.views.imgPin.gone = false
                holder.views.tvLocation.gone = false
                holder.views.tvLocation.text = item.feed.location
            }
            // Set the parallex effect on the header banner.
            val root = holder.views.root
            val imgBanner = holder.views.imgBanner
            val parallexShade = holder.views.parallexShade
            // takeUntil ends this subscription when the holder is about to be recycled, so binding
            // again does not stack subscriptions on the same views. Example: with a banner 400
            // high and root.top at -100, the translation is 100 and the fraction is 0.25. Any top
            // of -400 or less gives 1, and a positive top gives 0.
            scrollListener
                .takeUntil(holder.willRecycleSubject)
                .map {
                    if (root.top > 0) {
                        0f
                    } else {
                        val requiredTranslation = imgBanner.measuredHeight
                        val translation = -root.top
                        if (translation > requiredTranslation) 1f else translation.toFloat() / requiredTranslation
                    }
                }
                .distinctUntilChanged()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    parallexShade.alpha = it
                    // The banner moves at half the shade's rate; for example a fraction of 0.25
                    // gives an offset of 0.125.
                    imgBanner.offset = it / 2
                }
        }
    }

    class Banner(private val actionListener: (FeedAction) -> Unit) : FeedAdapterDelegate<RowBannerBinding, FeedComponent.Banner>(R.layout.row_banner, FeedComponent.Banner::class) {
        override fun onBindViewHolder(item: FeedComponent.Banner, position: Int, holder: RxDataBindingViewHolder<out RowBannerBinding>, payloads: List<Any>) {
            val context = holder.context
            holder.views.tvBanner.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_banner_feed_dashboard, 0, 0, 0)
            // Builds one label from two spans of the same 12.5 size: a white medium-weight part,
            // then a light-weight part in the all-black text colour resource.
            holder.views.tvBanner.text = Spans()
                .appendSpans("VIEW DASHBOARD ",
                    Span.TextSize(context, 12.5f),
                    Span.Font(context, R.font.brandon_text_medium_normal),
                    Span.Color(Color.WHITE))
                .appendSpans("FOR THIS FEED",
                    Span.TextSize(context, 12.5f),
                    Span.Font(context, R.font.brandon_text_light_normal),
                    Span.ColorResId(context, R.color.text_color_all_black))
            // The whole row acts as the button for ViewDashboard.
            holder.views.root.setOnClickListener { actionListener(FeedAction.ViewDashboard) }
        }
    }

    class Prayer(private val prayerActionListener: (FeedAction) -> Unit) : FeedAdapterDelegate<RowPrayerBinding, FeedComponent.Prayer>(R.layout.row_prayer, FeedComponent.Prayer::class) {
        override fun onBindViewHolder(item: FeedComponent.Prayer, position: Int, holder: RxDataBindingViewHolder<out RowPrayerBinding>, payloads: List<Any>) {
            // Closes any swipe left open by the row's previous item, with no animation, before the
            // new content is shown.
            holder.views.swipeRevealLayout.close(animation = false)
            holder.views.tvTitle.text = item.prayer.title
            // The dot is purple for ACTIVE prayers and blue for every other status, and it is
            // hidden when the item has no notification.
            holder.views.notificationDot.color = ContextCompat.getColor(holder.context, if (item.prayer.status == PrayerStatus.ACTIVE) R.color.accent_color_dark_purple else R.color.accent_color_blue)
            holder.views.notificationDot.gone = !item.hasNotification
            holder.views.swipeViewContent.setRipple(R.color.text_color_all_black)
            // Only editable prayers get the right-side answer button. Both sides are reset on
            // every bind, so a recycled row drops the previous item's buttons.
            if (item.canEditPrayer) {
                holder.views.swipeRevealLayout.setLeftViews()
                holder.views.swipeRevealLayout.setRightViews(
                    SwipeButton(holder.context, R.color.swipe_button_answer, R.drawable.ic_cell_swipe_answer) { prayerActionListener(FeedAction.AnswerPrayer(item.prayer)) }
                )
            } else {
                holder.views.swipeRevealLayout.setLeftViews()
                holder.views.swipeRevealLayout.setRightViews()
            }
            holder.views.tvShareCount.gone = true
            // Closes the swipe before sending ViewPrayer, so the row is closed if the user comes
            // back to the list.
            holder.views.swipeViewContent.setOnClickListener {
                holder.views.swipeRevealLayout.close(animation = false)
                prayerActionListener(FeedAction.ViewPrayer(item.prayer))
            }
        }
    }
}
