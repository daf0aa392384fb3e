/*
 * Binds the rows of a group messaging list, with one delegate per GroupMessagingComponent
 * subclass, each pairing a row layout with its binding and data class. The shared item lookup
 * returns the component at a position, and each delegate's onBindViewHolder fills its binding from
 * that component. Message rows hand all styling to configureMessageRow, which sets colours,
 * visibility, background and a relative timestamp from timestampFromDate on every bind. Message
 * also forwards taps on the name to nameOnClickListener, which the owner assigns after
 * construction.
 */
package com.misaren.adapters

import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.datamodel.Comment
import com.misaren.datamodel.User
import com.misaren.echoprayer.databinding.RowGroupMessageBinding
import com.misaren.echoprayer.databinding.RowGroupMessagingDividerOverMessageBinding
import com.misaren.echoprayer.databinding.RowGroupMessagingDividerOverUserInfoBinding
import com.misaren.echoprayer.databinding.RowGroupMessagingSpinnerBinding
import com.misaren.extensions.context
import com.misaren.extensions.dayOfYear
import com.misaren.extensions.hourOfDay
import com.misaren.extensions.minute
import com.misaren.extensions.month
import com.misaren.extensions.gone
import com.misaren.extensions.year
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.reflect.KClass

sealed class GroupMessagingAdapterDelegate<BINDING: ViewDataBinding, DATA_CLASS: Any> constructor(
    layoutResId: Int,
    dataClass: KClass<DATA_CLASS>
) : RxDataBindingAdapterDelegate<BINDING, List<GroupMessagingComponent>, DATA_CLASS>(layoutResId, dataClass) {
    /**
     * Plain index lookup with no bounds check, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<GroupMessagingComponent>): GroupMessagingComponent {
        return items[position]
    }

    class Message : GroupMessagingAdapterDelegate<RowGroupMessageBinding, GroupMessagingComponent.Message>(
        R.layout.row_group_message,
        GroupMessagingComponent.Message::class
    ) {

        /**
         * Assigned by the owner after construction; while it is null, name taps on in-group rows
         * do nothing. It receives item.user, which may itself be null.
         */
        var nameOnClickListener: ((User?) -> Unit)? = null

        override fun onBindViewHolder(
            item: GroupMessagingComponent.Message,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGroupMessageBinding>,
            payloads: List<Any>
        ) {
            configureMessageRow(
                holder.views,
                item.isFromSelf,
                item.userInGroup,
                item.user?.displayName(),
                item.isMuted,
                item.userInfoHidden,
                item.message
            )

            // Only names of users in the group are clickable
            if (item.userInGroup) {
                // The lambda captures this item, so a tap always reports the user bound most
                // recently to this row.
                holder.views.tvName.setOnClickListener {
                    nameOnClickListener?.invoke(item.user)
                }
            } else {
                // Clearing is needed because row views are recycled: without it, a row reused for
                // someone outside the group would keep the previous user's click handler.
                holder.views.tvName.setOnClickListener(null)
            }
        }
    }

    class DividerOverMessage : GroupMessagingAdapterDelegate<RowGroupMessagingDividerOverMessageBinding, GroupMessagingComponent.DividerOverMessage>(
        R.layout.row_group_messaging_divider_over_message,
        GroupMessagingComponent.DividerOverMessage::class
    ) {
        override fun onBindViewHolder(
            item: GroupMessagingComponent.DividerOverMessage,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGroupMessagingDividerOverMessageBinding>,
            payloads: List<Any>
        ) {
            holder.views.textView.text = item.text
        }
    }

    class DividerOverUserInfo : GroupMessagingAdapterDelegate<RowGroupMessagingDividerOverUserInfoBinding, GroupMessagingComponent.DividerOverUserInfo>(
            R.layout.row_group_messaging_divider_over_user_info,
            GroupMessagingComponent.DividerOverUserInfo::class
    ) {
        override fun onBindViewHolder(
                item: GroupMessagingComponent.DividerOverUserInfo,
                position: Int,
                holder: RxDataBindingViewHolder<out RowGroupMessagingDividerOverUserInfoBinding>,
                payloads: List<Any>
        ) {
            holder.views.textView.text = item.text
        }
    }

    class Spinner : GroupMessagingAdapterDelegate<RowGroupMessagingSpinnerBinding, GroupMessagingComponent.Spinner>(
        R.layout.row_group_messaging_spinner,
        GroupMessagingComponent.Spinner::class
    ) {
        override fun onBindViewHolder(
            item: GroupMessagingComponent.Spinner,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGroupMessagingSpinnerBinding>,
            payloads: List<Any>
        ) {
            // Runs on every bind, so a recycled spinner row is animated again each time it is
            // shown.
            holder.views.progressBar.startAnimation()
        }
    }

    companion object {

        /**
         * Both formatters use US patterns but the device's default time zone, unlike the GMT
         * calendar below; the caller upper-cases the weekday name.
         */
        private val fullDateFormatter = SimpleDateFormat("M/d/yyyy", Locale.US)
        private val dayFormatter = SimpleDateFormat("EEEE", Locale.US)

        // Elapsed time since the date, read as a GMT calendar counted from the epoch
        private fun timestampFromDate(date: Date): String {
            // Because whole elapsed time is counted, YESTERDAY means 24 to 48 hours ago, not the
            // previous calendar day. Example: 30 hours elapsed lands on the second day of 1970, so
            // day is 1 and the result is YESTERDAY; 90 minutes leaves day 0 and hour 1, giving 1
            // HOUR AGO.
            val calendar = Calendar.getInstance()
            // GMT is required because in any other zone the epoch does not fall at midnight on
            // January 1, which would shift every field below by the zone offset.
            calendar.timeZone = TimeZone.getTimeZone("GMT")
            calendar.time = Date(System.currentTimeMillis() - date.time)
            val year = calendar.year - (1970)
            val month = calendar.month
            val day = calendar.dayOfYear - 1
            val hour = calendar.hourOfDay
            val minute = calendar.minute

            // Checks run from coarsest to finest, so the first match wins: 7 or more elapsed days
            // give the full date, 2 to 6 days the weekday, exactly 1 day YESTERDAY, then hours,
            // then minutes, and under one minute JUST NOW.
            return when {
                year > 0 || month > 0 || day > 6 -> {
                    "ON ${fullDateFormatter.format(date)}"
                }
                day == 1 -> {
                    "YESTERDAY"
                }
                day > 1 -> {
                    "ON ${dayFormatter.format(date).toUpperCase()}"
                }
                hour > 0 -> {
                    "$hour ${if (hour == 1) "HOUR" else "HOURS"} AGO"
                }
                minute > 0 -> {
                    "$minute ${if (minute == 1) "MINUTE" else "MINUTES"} AGO"
                }
                else -> {
                    "JUST NOW"
                }
            }
        }

        /**
         * Lives in the companion, so it needs no delegate instance. It assigns every view property
         * on each call, which keeps a recycled row from showing state left over from its previous
         * message.
         */
        fun configureMessageRow(
            views: RowGroupMessageBinding,
            isFromSelf: Boolean,
            userInGroup: Boolean,
            username: String?,
            isMuted: Boolean,
            userInfoHidden: Boolean,
            message: Comment
        ) {
            // Bind our boolean for visibility
            views.layout.setShowUserInfo(!userInfoHidden)
            views.layout.setIsFromSelf(isFromSelf)

            // get the message styles
            val textColor = R.color.text_color_white_bg
            // Besides returning the bubble background, this branch sets the message and link
            // colours: white for your own messages and text_color_white_bg for everyone else.
            val backgroundRes: Int =
                if (isFromSelf) {
                    views.tvMessage.setTextColor(Color.WHITE)
                    views.tvMessage.setLinkTextColor(Color.WHITE)
                    R.drawable.bg_group_message_from_self
                } else {
                    views.tvMessage.setTextColor(ContextCompat.getColor(views.context, textColor))
                    views.tvMessage.setLinkTextColor(ContextCompat.getColor(views.context, textColor))
                    R.drawable.bg_group_message_from_other
                }

            views.tvName.gone = userInfoHidden
            views.tvTimestamp.gone = userInfoHidden

            // A null display name shows Unknown, and so does a null user, since displayName() is
            // then never called.
            views.tvName.text = username ?: "Unknown"
            views.tvTimestamp.text = timestampFromDate(message.createdAt)

            // The muted icon shows only when the user is muted and user info is visible. For
            // example, muted with info hidden gives gone = !(true && false) = true.
            views.imgMuted.gone = !(isMuted && !userInfoHidden)



            // Bind the colour for the text
            val nameTextColor = if (isMuted || !userInGroup) {
                // Muted users and users outside the group share one name colour; everyone else
                // uses the normal text colour.
                R.color.header_color_for_editing
            } else {
                textColor
            }
            views.tvName.setTextColor(
                        ContextCompat.getColor(
                                views.context,
                                nameTextColor
                        )
            )

            // set the message
            views.tvMessage.setMessage(message.text, backgroundRes, message.isEmojiOnly)

            // show the error icon
            views.imgError.gone = !message.hadErrorSending

            // dim messages from users outside the group
            views.tvMessage.alpha = if (userInGroup) 1f else 0.8f
        }
    }
}
