/*
 * Shows a fixed list of notification-settings rows (header, switches and a footer note), each
 * drawn by its own delegate. The list is wrapped in Observable.just, so it does not change after
 * construction and is read through data.current. Before each bind, an RxViewHolder is signalled so
 * streams from its previous binding end.
 */
package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.extensions.current
import com.misaren.util.ThemedAdapterDelegatesManager

import io.reactivex.Observable

class FeedNotificationsAdapter(
	data: List<FeedNotificationsComponent>,
	scopeProvider: AdapterLifecycleScopeProvider
): RxRecyclerViewAdapter<RecyclerView.ViewHolder, FeedNotificationsComponent>(Observable.just(data), scopeProvider, null) {

	private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedNotificationsComponent>>().apply {
		addDelegate(FeedNotificationsAdapterDelegate.Header())
		// The Switch delegate gets a lifecycle scope so its subscriptions also end with the
		// adapter's lifecycle.
		addDelegate(FeedNotificationsAdapterDelegate.Switch(scopeProvider.adapterLifecycleScopeProvider()))
		addDelegate(FeedNotificationsAdapterDelegate.Footer())
	}

	override fun getItemViewType(position: Int): Int {
		return delegatesManager.getItemViewType(data.current, position)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// End subscriptions left over from the holder's previous binding
		when (holder) {
			is RxViewHolder -> holder.willRecycleSubject.onNext(Unit)
		}
		// Binding must follow the signal, since a new takeUntil subscription would otherwise be
		// ended by it.
		delegatesManager.onBindViewHolder(data.current, position, holder)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
		= delegatesManager.onCreateViewHolder(parent, viewType)
}
