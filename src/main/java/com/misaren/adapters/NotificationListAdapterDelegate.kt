/*
 * Binds rows of a notification list, one delegate per kind of NotificationListComponent. The
 * sealed base class passes a layout id and the handled data class to RxDataBindingAdapterDelegate,
 * and its item method looks a component up by position. The Notification delegate fills a
 * notification row: a new-item dot that fades out on a timer, an action label, an icon and an info
 * line chosen by the notification's action, and dimming for rows already viewed. FeedRequests and
 * FeedInvitations both fill the shared banner layout with two-part styled text, a background
 * colour and a leading icon.
 */
package com.misaren.adapters

import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.datamodel.NotificationAction
import com.misaren.echoprayer.databinding.RowBannerBinding
import com.misaren.echoprayer.databinding.RowNotificationBinding
import com.misaren.extensions.context
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.gone
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.span
import kotlin.reflect.KClass

/**
 * Sealed base for the three delegates below, so the set of row kinds is fixed to these subclasses.
 * Binding is the generated data-binding class for the row layout and DataType is the component
 * subtype a subclass handles. The layout id and data class are handed to the parent unchanged.
 */
sealed class NotificationListAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
        layoutResId: Int,
        dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<NotificationListComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Returns the component at the adapter position straight from the list. An out-of-range
     * position throws IndexOutOfBoundsException, so the list must match the adapter's item count.
     */
    override fun item(position: Int, items: List<NotificationListComponent>): NotificationListComponent {
        return items[position]
    }

    /**
     * Delegate for individual notifications, bound to row_notification and handling only
     * NotificationListComponent.Notification items.
     */
    class Notification : NotificationListAdapterDelegate<RowNotificationBinding, NotificationListComponent.Notification>(
            R.layout.row_notification,
            NotificationListComponent.Notification::class
    ) {

        /**
         * Fills every part of the notification row from item.notification. tvInfo's visibility is
         * set first because the padding step at the end reads it. The other steps don't depend on
         * each other's order.
         */
        override fun onBindViewHolder(item: NotificationListComponent.Notification, position: Int, holder: RxDataBindingViewHolder<out RowNotificationBinding>, payloads: List<Any>) {
            holder.views.tvTitle.text = item.notification.objectTitle
            holder.views.tvInfo.gone = item.notification.relatedObjectTitle.isEmpty()
            if (item.notification.isNew) {
                // Fade the dot out after a wait, measured from when the item was first displayed
                val waitTime = 2000L
                val fadeDuration = 300L
                // Milliseconds since the item was first shown, clamped to 0..2300, the wait plus
                // the fade. initialDisplayTime has to be in the same wall-clock milliseconds as
                // System.currentTimeMillis for this to mean anything. A clock behind that time
                // gives a negative difference, which clamps to 0.
                val timeDelta = Math.max(0L, Math.min(waitTime + fadeDuration, System.currentTimeMillis() - item.initialDisplayTime))
                // Wait still left before the fade starts. Example: 100 ms after first display,
                // timeDelta is 100 and the remaining wait is 2000 - 100 = 1900 ms. At 0 ms it is
                // the full 2000.
                val actualWaitTime = Math.min(waitTime, waitTime - timeDelta)
                // Fade time still left, never below zero. Example: at 100 ms it is 300 - 100 = 200
                // ms. Once more than 300 ms have passed it is 0.
                val actualFadeDuration = Math.max(0L, Math.min(fadeDuration, fadeDuration - timeDelta))
                // Sets the dot's starting opacity from the fade time left, so a rebind doesn't
                // jump back to fully visible. Example: 200 / 300 gives an alpha of about 0.67. At
                // 0 ms it is 300 / 300 = 1.
                holder.views.notificationDot.alpha = actualFadeDuration / fadeDuration.toFloat()
                // With a single value, ObjectAnimator reads the current alpha set above as its
                // start and animates to 0. It runs for the remaining fade time after the remaining
                // wait.
                ObjectAnimator.ofFloat(holder.views.notificationDot, View.ALPHA, 0F).apply {
                    duration = actualFadeDuration
                    startDelay = actualWaitTime
                }.start()
                // Colour and visibility are set on every bind of a new item, so a recycled row
                // whose dot was hidden shows it again.
                holder.views.notificationDot.color = Color.parseColor("#10D4BE")
                holder.views.notificationDot.gone = false
            } else {
                // Items that are not new hide the dot completely.
                holder.views.notificationDot.gone = true
            }
            // The leading space separates the related title from the info prefix it is appended
            // to. The title alone is styled with the medium font through span.
            val relatedObjectTitle = " " + item.notification.relatedObjectTitle
            val spanRelated = relatedObjectTitle.span(
                    Span.Font(holder.context, R.font.brandon_text_medium)
            )
            // Picks the action label, icon and info text from the notification's action. Most
            // branches put a localized prefix in front of the related-title span. Several actions
            // share strings or icons. The else branch writes none of the three views.
            when (item.notification.action()) {
                NotificationAction.NEW_PRAYER_SHARE -> {
                    holder.views.tvAction.setText(R.string.not_action_shared_prayer)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_shared)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_shared_prayer)).appendSpans(spanRelated)
                }
                NotificationAction.SHARED_PRAYER_ANSWERED -> {
                    holder.views.tvAction.setText(R.string.not_action_shared_prayer_answered)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_shared_answered)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_shared_prayer_answered)).appendSpans(spanRelated)
                }
                NotificationAction.PRAYED_FOR_SHARE -> {
                    holder.views.tvAction.setText(R.string.not_action_prayed_for)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_prayed_for)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_prayed_for)).appendSpans(spanRelated)
                }
                NotificationAction.ADDED_TO_GROUP -> {
                    holder.views.tvAction.setText(R.string.not_action_added_to_group)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_added_to_group)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_added_to_group)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_GROUP_PRAYER -> {
                    holder.views.tvAction.setText(R.string.not_action_group_prayer_added)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_shared_added)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_group_prayer_added)).appendSpans(spanRelated)
                }
                NotificationAction.GROUP_PRAYER_ANSWERED -> {
                    holder.views.tvAction.setText(R.string.not_action_group_prayer_answered)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_group_answered)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_group_prayer_answered)).appendSpans(spanRelated)
                }
                NotificationAction.GROUP_DELETED -> {
                    holder.views.tvAction.setText(R.string.not_action_group_deleted)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_added_to_group)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_group_deleted)).appendSpans(spanRelated)
                }
                // All five reminder actions share the reminder label and calendar icon. Their info
                // line is only the related-title span, with its leading space and no prefix.
                NotificationAction.PRAY_FOR_PRAYER, NotificationAction.PRAY_FOR_GROUP,
                NotificationAction.PRAY_FOR_SHARER, NotificationAction.PRAY_FOR_FEED, NotificationAction.PRAY_FOR_TAG -> {
                    holder.views.tvAction.setText(R.string.not_action_reminder)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_calendar)
                    holder.views.tvInfo.text = spanRelated
                }
                // Uses the same action label as PRAYED_FOR_SHARE but a different icon.
                NotificationAction.PRAYED_FOR_GROUP_PRAYER -> {
                    holder.views.tvAction.setText(R.string.not_action_prayed_for)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_prayed_for_group_prayer)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_prayed_for)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_GROUP_COMMENT -> {
                    holder.views.tvAction.setText(R.string.not_action_new_group_comment)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_group_message)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_group_comment)).appendSpans(spanRelated)
                }
                // The group comment branch and the reply branch below use the same icon and info
                // prefix. Only the action label differs.
                NotificationAction.NEW_GROUP_PRAYER_COMMENT -> {
                    holder.views.tvAction.setText(R.string.not_action_new_comment)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_group_message)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_prayer_comment)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_GROUP_PRAYER_COMMENT_REPLY -> {
                    holder.views.tvAction.setText(R.string.not_action_new_comment_reply)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_group_message)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_prayer_comment)).appendSpans(spanRelated)
                }
                // Feed comment branches use the same info prefix as the group comment branches,
                // but with the feed invite icon.
                NotificationAction.NEW_FEED_PRAYER_COMMENT -> {
                    holder.views.tvAction.setText(R.string.not_action_new_comment)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_prayer_comment)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_FEED_PRAYER_COMMENT_REPLY -> {
                    holder.views.tvAction.setText(R.string.not_action_new_comment_reply)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_prayer_comment)).appendSpans(spanRelated)
                }
                // A liked comment also uses the prayer-comment info prefix, with its own icon.
                NotificationAction.NEW_COMMENT_LIKE -> {
                    holder.views.tvAction.setText(R.string.not_action_new_comment_like)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_loved_comment)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_prayer_comment)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_FEED_PRAYER -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_prayer_added)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_added)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_prayer_added)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_PRAYER_ANSWERED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_prayer_answered)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_answered)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_prayer_answered)).appendSpans(spanRelated)
                }
                // This branch and every feed and billing branch after it use
                // ic_notification_feed_invite. Each has its own action and info strings.
                NotificationAction.FEED_DELETED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_deleted)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_deleted)).appendSpans(spanRelated)
                }
                NotificationAction.INVITED_TO_FEED -> {
                    holder.views.tvAction.setText(R.string.not_action_invited_to_feed)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_invited_to_feed)).appendSpans(spanRelated)
                }
                NotificationAction.INVITED_TO_FEED_ADMIN -> {
                    holder.views.tvAction.setText(R.string.not_action_invited_to_feed_admin)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_invited_to_feed_admin)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_FOLLOW_REQUEST_APPROVED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_follow_request_approved)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_follow_request_approved)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_FEED_FOLLOWER -> {
                    holder.views.tvAction.setText(R.string.not_action_new_feed_follower)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_feed_follower)).appendSpans(spanRelated)
                }
                NotificationAction.SHARED_FEED -> {
                    holder.views.tvAction.setText(R.string.not_action_shared_feed)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_shared_feed)).appendSpans(spanRelated)
                }
                NotificationAction.NEW_FEED_FOLLOWER_REQUEST -> {
                    holder.views.tvAction.setText(R.string.not_action_new_feed_follower_request)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_new_feed_follower_request)).appendSpans(spanRelated)
                }
                // The billing branches follow the same pattern: a dedicated action string and info
                // prefix, plus the feed invite icon.
                NotificationAction.FEED_BILLING_FREE_TRIAL_STARTED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_billing_free_trial_started)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_billing_free_trial_started)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_BILLING_FREE_TRIAL_ENDING -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_billing_free_trial_ending_soon)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_billing_free_trial_ending_soon)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_BILLING_ACTIVATED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_billing_activated)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_billing_activated)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_BILLING_PLAN_UPGRADED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_billing_plan_upgraded)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_billing_plan_upgraded)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_BILLING_PLAN_DOWNGRADED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_billing_plan_downgraded)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_billing_plan_downgraded)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_REACTIVATED -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_reactivated)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_reactivated)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_ARCHIVED_FOR_BILLING -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_archived_for_billing)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_archived_for_billing)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_ARCHIVED_MANUALLY -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_archived_manually)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_archived_manually)).appendSpans(spanRelated)
                }
                NotificationAction.FEED_DAILY_DIGEST -> {
                    holder.views.tvAction.setText(R.string.not_action_feed_daily_digest)
                    holder.views.imgIcon.setImageResource(R.drawable.ic_notification_feed_invite)
                    holder.views.tvInfo.text = Spans(holder.context.getString(R.string.not_info_feed_daily_digest)).appendSpans(spanRelated)
                }
                else -> {
                }
            }

            // Unviewed rows show their three text views at 0.7 alpha and viewed rows at 0.6. The
            // same value is reused for the icon below.
            val opacity = if (item.notification.isUnviewed) 0.7f else 0.6f
            listOf(holder.views.tvTitle, holder.views.tvInfo, holder.views.tvAction).forEach {
                it.alpha = opacity
            }
            // Unviewed rows get a white background. Viewed rows take the viewed_notification
            // colour resource.
            holder.views.root.setBackgroundColor(if (item.notification.isUnviewed) Color.WHITE else ContextCompat.getColor(holder.context, R.color.viewed_notification))
            // The icon stays fully opaque while the notification is unviewed and dims to the text
            // opacity (0.6) once viewed.
            holder.views.imgIcon.alpha = if (item.notification.isUnviewed) 1f else opacity
            with(holder.views.root) {
                // Left and right padding are kept as they are. Top and bottom go through dpToPx:
                // 25/25 when the info line is hidden, 20/16 when it is shown. This reads tvInfo's
                // visibility, so it depends on that being set earlier in this method.
                setPadding(
                        paddingLeft,
                        context.dpToPx(if (holder.views.tvInfo.gone) 25f else 20f).toInt(),
                        paddingRight,
                        context.dpToPx(if (holder.views.tvInfo.gone) 25f else 16f).toInt()
                )
            }
        }
    }

    /**
     * Banner delegate for NotificationListComponent.FeedRequests, bound to the shared row_banner
     * layout. The item's contents are not read, so every such row looks the same.
     */
    class FeedRequests : NotificationListAdapterDelegate<RowBannerBinding, NotificationListComponent.FeedRequests>(
            R.layout.row_banner,
            NotificationListComponent.FeedRequests::class
    ) {

        override fun onBindViewHolder(item: NotificationListComponent.FeedRequests, position: Int, holder: RxDataBindingViewHolder<out RowBannerBinding>, payloads: List<Any>) {
            // Builds the banner text from two appended spans with the same size and white colour.
            // Only the font changes, medium for the first part and light for the second. A new
            // Spans is created on each bind, so nothing carries over from a recycled row.
            holder.views.tvBanner.text = Spans()
                    .appendSpans(
                            "NEW REQUESTS ",
                            Span.TextSize(holder.context, 12.5f),
                            Span.Font(holder.context, R.font.brandon_text_medium),
                            Span.Color(Color.WHITE)
                    )
                    .appendSpans(
                            "TO FOLLOW YOUR FEED",
                            Span.TextSize(holder.context, 12.5f),
                            Span.Font(holder.context, R.font.brandon_text_light),
                            Span.Color(Color.WHITE)
                    )
            // Background colour for the requests banner. FeedInvitations uses the same layout with
            // a different colour.
            holder.views.root.setBackgroundColor(Color.parseColor("#473954"))
            // Puts the feed icon at the text's start, sized to its intrinsic bounds, and clears
            // the other three drawable slots.
            holder.views.tvBanner.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawableCompat(R.drawable.ic_banner_feed), null, null, null)
        }
    }

    /**
     * Banner delegate for NotificationListComponent.FeedInvitations, using the same row_banner
     * layout and span styling as FeedRequests. Only the wording and background colour differ.
     */
    class FeedInvitations : NotificationListAdapterDelegate<RowBannerBinding, NotificationListComponent.FeedInvitations>(
            R.layout.row_banner,
            NotificationListComponent.FeedInvitations::class
    ) {

        override fun onBindViewHolder(item: NotificationListComponent.FeedInvitations, position: Int, holder: RxDataBindingViewHolder<out RowBannerBinding>, payloads: List<Any>) {
            // The two spans mirror the requests banner: 12.5 text size, white, medium font then
            // light font. The item itself is not read.
            holder.views.tvBanner.text = Spans()
                    .appendSpans(
                            "YOU'VE BEEN INVITED ",
                            Span.TextSize(holder.context, 12.5f),
                            Span.Font(holder.context, R.font.brandon_text_medium),
                            Span.Color(Color.WHITE)
                    )
                    .appendSpans(
                            "TO A FEED!",
                            Span.TextSize(holder.context, 12.5f),
                            Span.Font(holder.context, R.font.brandon_text_light),
                            Span.Color(Color.WHITE)
                    )
            // Background colour for the invitations banner. Setting it on every bind replaces
            // whatever colour a recycled banner row had.
            holder.views.root.setBackgroundColor(Color.parseColor("#2A2A2A"))
            // Same leading feed icon as the requests banner, with the other drawable slots
            // cleared.
            holder.views.tvBanner.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawableCompat(R.drawable.ic_banner_feed), null, null, null)
        }
    }
}
