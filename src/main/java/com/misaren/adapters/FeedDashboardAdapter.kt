/*
 * Shows dashboard rows from an Observable through RxRecyclerViewAdapter. The view type, binding
 * and divider lookups all read data.current, so they see the same list. Six delegates are
 * registered in a ThemedAdapterDelegatesManager. The action listener goes to the Banner and Title
 * delegates, and the Glide RequestManager goes to the Header delegate. Before each bind,
 * RxViewHolder instances receive a willRecycleSubject emission.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.ThemedAdapterDelegatesManager
import io.reactivex.Observable

class FeedDashboardAdapter(data: Observable<List<FeedDashboardComponent>>,
                           requestManager: RequestManager,
                           scopeProvider: AdapterLifecycleScopeProvider,
                           actionListener: (FeedDashboardAction) -> Unit) :
        RxRecyclerViewAdapter<RecyclerView.ViewHolder, FeedDashboardComponent>(data, scopeProvider, null),
        DividerCheckingAdapter {

    private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedDashboardComponent>>()

    /**
     * Each dashboard component type needs a matching delegate here, or its rows cannot be given a
     * view type.
     */
    init {
        delegatesManager.apply {
            addDelegate(FeedDashboardAdapterDelegate.Banner(actionListener))
            addDelegate(FeedDashboardAdapterDelegate.Header(requestManager))
            addDelegate(FeedDashboardAdapterDelegate.TimesPrayedFor())
            addDelegate(FeedDashboardAdapterDelegate.TopPrayers())
            addDelegate(FeedDashboardAdapterDelegate.NotEnoughData())
            addDelegate(FeedDashboardAdapterDelegate.Title(actionListener))
        }
    }

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(data.current, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RxViewHolder) {
            // This signals the holder before it is rebound to a new position. The signal comes
            // ahead of the delegate bind.
            holder.willRecycleSubject.onNext(Unit)
        }
        delegatesManager.onBindViewHolder(data.current, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)

    /**
     * Indexes the current list directly, so a position outside it throws.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? = data.current[position].dividerDescriptor

}
