/*
 * Drives a RecyclerView from a Flowable of GuidedListComponent lists through
 * RxDiffRecyclerViewAdapter. View type lookup, view creation and binding all go to a delegates
 * manager that holds one Guided delegate. Each bind also attaches a click listener, and divider
 * information comes from each component's own descriptor. Diffing treats items as the same when
 * their feed ids match, and as unchanged when the feed's title, creator and icon URL match.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.ThemedAdapterDelegatesManager
import io.reactivex.Flowable

class GuidedListAdapter(
    requestManager: RequestManager,
    data: Flowable<List<GuidedListComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    private val clickListener: (GuidedListComponent) -> Unit
)
    : RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, GuidedListComponent>(data, scopeProvider, null),
    DividerCheckingAdapter {

    private val delegatesManager: ThemedAdapterDelegatesManager<List<GuidedListComponent>> = ThemedAdapterDelegatesManager()

    init {
        delegatesManager.addDelegate(
            GuidedListAdapterDelegate.Guided(requestManager = requestManager)
        )
    }

    /**
     * Every lookup here reads data.current, the list snapshot the adapter currently holds.
     */
    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(data.current, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data.current, position, holder)

        // The component is captured at bind time, so a click reports the item that was bound to
        // this view.
        val component = data.current[position]
        holder.itemView.setOnClickListener { clickListener(component) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = delegatesManager.onCreateViewHolder(parent, viewType)

    override fun dividerDescriptor(position: Int): DividerDescriptor? = data.current[position].dividerDescriptor

    override fun areItemsTheSame(
        oldItem: GuidedListComponent?,
        newItem: GuidedListComponent?,
        oldPosition: Int,
        newPosition: Int
    ): Boolean {
        // Equal items, including both being null, count as the same. If only one side is null,
        // they differ.
        if (oldItem == newItem) return true
        if (oldItem == null || newItem == null) return false

        // The casts assume every component is Guided. Any other subtype would throw
        // ClassCastException here.
        oldItem as GuidedListComponent.Guided
        newItem as GuidedListComponent.Guided

        return oldItem.feed.id == newItem.feed.id
    }

    /**
     * Only title, creator and icon URL are compared, so a change to any other feed field does not
     * trigger a rebind.
     */
    override fun areContentsTheSame(
        oldItem: GuidedListComponent?,
        newItem: GuidedListComponent?,
        oldPosition: Int,
        newPosition: Int
    ): Boolean {
        oldItem as GuidedListComponent.Guided
        newItem as GuidedListComponent.Guided

        return oldItem.feed.title == newItem.feed.title
                && oldItem.feed.creator == newItem.feed.creator
                && oldItem.feed.iconUrl == newItem.feed.iconUrl
    }
}
