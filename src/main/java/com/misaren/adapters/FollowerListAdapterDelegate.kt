/*
 * Binds each kind of follower-list row to its data-binding layout, with one delegate per
 * FollowerListComponent subclass. The class passed to the base ties a delegate to its row type,
 * and item picks the element at a position from the shared list. Follower rows show a name or
 * email, an admin badge when it applies, and Add/X buttons whose visibility follows the
 * subscription status. The other two rows show fixed content.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.echoprayer.databinding.RowFollowerBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.echoprayer.databinding.RowSpinnerBinding
import com.misaren.extensions.context
import com.misaren.extensions.gone
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans

import kotlin.reflect.KClass

sealed class FollowerListAdapterDelegate<Binding : ViewDataBinding, DataType : FollowerListComponent>(
    @LayoutRes
    layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<FollowerListComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Hands the base the raw element at a position; matching it against dataClass is left to
     * RxDataBindingAdapterDelegate.
     */
    override fun item(position: Int, items: List<FollowerListComponent>) = items[position]

    class Follower(
        private val actionListener: (FollowerListAction) -> Unit
    ) : FollowerListAdapterDelegate<RowFollowerBinding, FollowerListComponent.Follower>(
        R.layout.row_follower,
        FollowerListComponent.Follower::class
    ) {
        override fun onBindViewHolder(
            item: FollowerListComponent.Follower,
            position: Int,
            holder: RxDataBindingViewHolder<out RowFollowerBinding>,
            payloads: List<Any>
        ) = with(holder.views) {
            // Falls back to the email when the full name is null or empty, so a follower with full
            // name "" shows their email.
            val searchString = item.follower.userFullName.takeIf { !it.isNullOrEmpty() } ?: item.follower.userEmail
            if (item.follower.isAdmin) {
                // For admins, the title is the name, a space, and then a "-" appended with an
                // image span built from the admin badge drawable.
                tvTitle.text = Spans(searchString + " ")
                    .appendSpans(
                        "-",
                        Span.Image(holder.context, R.drawable.ic_feed_admin_badge)
                    )
            } else {
                tvTitle.text = searchString
            }
            // Both listeners are set again on every bind, so a recycled row reports the follower
            // it currently shows.
            btnAdd.setOnClickListener { actionListener(FollowerListAction.AddRequest(item.follower)) }
            btnX.setOnClickListener { actionListener(FollowerListAction.RemoveSubscription(item.follower)) }
            // Add is visible only for REQUESTED or IGNORED.
            btnAdd.gone =
                item.follower.status != SubscriptionStatus.REQUESTED &&
                        item.follower.status != SubscriptionStatus.IGNORED
            // X is hidden for IGNORED, SUBSCRIBED and INVITED. As a result, REQUESTED shows both
            // buttons, IGNORED shows only Add, and SUBSCRIBED shows neither.
            btnX.gone =
                item.follower.status == SubscriptionStatus.IGNORED ||
                        item.follower.status == SubscriptionStatus.SUBSCRIBED ||
                        item.follower.status == SubscriptionStatus.INVITED
        }
    }

    class Spinner : FollowerListAdapterDelegate<RowSpinnerBinding, FollowerListComponent.Spinner>(
        R.layout.row_spinner,
        FollowerListComponent.Spinner::class
    ) {

        override fun onBindViewHolder(
            item: FollowerListComponent.Spinner,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSpinnerBinding>,
            payloads: List<Any>
        ) = with(holder.views) {
            // Starts the progress animation on every bind, including when a holder is rebound.
            progressBar.startAnimation()
        }
    }

    class IgnoredRequests : FollowerListAdapterDelegate<RowSingleLineBinding, FollowerListComponent.IgnoredRequests>(
        R.layout.row_single_line,
        FollowerListComponent.IgnoredRequests::class
    ) {

        override fun onBindViewHolder(
            item: FollowerListComponent.IgnoredRequests,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSingleLineBinding>,
            payloads: List<Any>
        ) = with(holder.views) {
            // The row's content is fixed, so the item is not read.
            tvTitle.setText(R.string.ignored_requests)
        }
    }
}
