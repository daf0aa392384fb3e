/*
 * Shows a live list of feed rows in a RecyclerView, drawn either as active feeds with icons or as
 * answered feeds with prayer names, chosen once at construction. The Flowable of lists goes to the
 * diffing base adapter, and view type, binding and divider lookup all read data.current, so they
 * see the latest list. Rows are matched by feed id and redrawn only when title, creator, icon or
 * notification flag change. Tapping a row passes its bound component to clickListener.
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

class FeedListAdapter(
		requestManager: RequestManager,
		isForActivePrayers: Boolean,
		data: Flowable<List<FeedListComponent>>,
		scopeProvider: AdapterLifecycleScopeProvider,
		private val clickListener: (FeedListComponent)->Unit
): RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, FeedListComponent>(data, scopeProvider, null),
		DividerCheckingAdapter {

	/**
	 * Only one delegate is registered, so every row uses the same layout and the choice cannot
	 * change after construction.
	 */
	private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedListComponent>>().apply {
		if (isForActivePrayers)
			addDelegate((FeedListAdapterDelegate.Feed(requestManager)))
		else
			addDelegate(FeedListAdapterDelegate.AnsweredFeed())
	}

	override fun getItemViewType(position: Int): Int {
		return delegatesManager.getItemViewType(data.current, position)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		delegatesManager.onBindViewHolder(data.current, position, holder)
		// The listener is replaced on each bind and captures the component itself, so a recycled
		// row reports the item it now shows.
		data.current[position].let { component -> holder.itemView.setOnClickListener{ clickListener(component) } }
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
		= delegatesManager.onCreateViewHolder(parent, viewType)

	override fun dividerDescriptor(position: Int): DividerDescriptor
		= data.current[position].dividerDescriptor

	/**
	 * Equal items, including both null, short-circuit to true, and a single null gives false; the
	 * casts rely on Feed being the only FeedListComponent subclass.
	 */
	override fun areItemsTheSame(oldItem: FeedListComponent?, newItem: FeedListComponent?,
								 oldPosition: Int, newPosition: Int)
		= if (oldItem == newItem) true
		else oldItem?.let { old ->
				newItem?.let { new ->
					(old as FeedListComponent.Feed).feed.id == (new as FeedListComponent.Feed).feed.id
				}
			} ?: false

	/**
	 * Only the fields the rows display are compared, so a change to prayers alone does not trigger
	 * a rebind through this check.
	 */
	override fun areContentsTheSame(oldItem: FeedListComponent?, newItem: FeedListComponent?,
									oldPosition: Int, newPosition: Int): Boolean {
		val old = oldItem as FeedListComponent.Feed
		val new = newItem as FeedListComponent.Feed
		return ((old.feed.title == new.feed.title) &&
				(old.feed.creator == new.feed.creator) &&
				(old.feed.iconUrl == new.feed.iconUrl) &&
				(old.hasNotifications == new.hasNotifications))
	}
}
