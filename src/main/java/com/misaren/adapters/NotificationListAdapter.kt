/*
 * Renders notification rows from a BehaviorRelay and hands view types, holder creation and binding
 * to three registered delegates. Each emission causes a full redraw on the main thread. The
 * subscription is disposed through the adapter's lifecycle scope. Item lookups always read the
 * relay's current list, and a row tap passes its component to the click callback.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class NotificationListAdapter(
    private val data: BehaviorRelay<List<NotificationListComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    private val clickListener: (NotificationListComponent) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {
    private val delegatesManager = ThemedAdapterDelegatesManager<List<NotificationListComponent>>()

    /**
     * Delegates are registered before subscribing because a BehaviorRelay replays its latest value
     * at once, which triggers a redraw.
     */
    init {
        delegatesManager.addDelegate(NotificationListAdapterDelegate.FeedRequests())
        delegatesManager.addDelegate(NotificationListAdapterDelegate.FeedInvitations())
        delegatesManager.addDelegate(NotificationListAdapterDelegate.Notification())

        data.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe {
                notifyDataSetChanged()
            }
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(data.current, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data.current, position, holder)
        // At tap time the click reads the current list at the position captured when the row was
        // bound.
        holder.itemView.setOnClickListener {
            val item = data.current[position]
            clickListener(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return data.current.size
    }

    /**
     * Only Notification rows get a full-width bottom divider; request and invitation rows get
     * none.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? = when (data.current[position]) {
        is NotificationListComponent.Notification -> DividerDescriptor(
            position = DividerPosition.BOTTOM,
            type = DividerType.FULL
        )
        else -> null
    }
}
