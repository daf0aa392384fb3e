/*
 * Adapts a stream of FeedComponent lists into RecyclerView rows. It passes the stream to the base
 * diffing adapter, and the two comparison overrides decide which rows match and when they changed.
 * View-type lookup, holder creation and binding are all routed through one delegates manager. Each
 * of these reads the same data.current snapshot. Every delegate reports user taps through the
 * shared actionListener.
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
import io.reactivex.Observable

class FeedAdapter(
  requestManager: RequestManager,
  data: Flowable<List<FeedComponent>>,
  scopeProvider: AdapterLifecycleScopeProvider,
  scrollListener: Observable<Int>,
  actionListener: (FeedAction) -> Unit
) : RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, FeedComponent>(data, scopeProvider, null),
  DividerCheckingAdapter
{

  // There is one delegate per FeedComponent subtype; only Header gets the image loader, the scroll
  // stream and a lifecycle scope.
  private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedComponent>>().apply {
    addDelegate(FeedAdapterDelegate.Banner(actionListener))
    addDelegate(
      FeedAdapterDelegate.Header(
        requestManager,
        scrollListener,
        scopeProvider.adapterLifecycleScopeProvider(),
        actionListener
      )
    )
    addDelegate(FeedAdapterDelegate.Prayer(actionListener))
    addDelegate(FeedAdapterDelegate.NoPrayers())
  }

  override fun getItemViewType(position: Int): Int {
    return delegatesManager.getItemViewType(data.current, position)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    delegatesManager.onBindViewHolder(data.current, position, holder)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
      RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

  // Returns the component's own descriptor, which may be null.
  override fun dividerDescriptor(position: Int): DividerDescriptor? =
    data.current[position].dividerDescriptor

  // Banner, Header and NoPrayers are treated as single rows, so any two of the same class match.
  // Prayers match only on _id, so an edited prayer that keeps _id 42 stays the same row.
  override fun areItemsTheSame(
    oldItem: FeedComponent?,
    newItem: FeedComponent?,
    oldPosition: Int,
    newPosition: Int
  ): Boolean {
    // Items of different concrete classes never match
    return if (oldItem == null || newItem == null || oldItem.javaClass != newItem.javaClass) false else when (oldItem) {
      is FeedComponent.Banner -> true
      is FeedComponent.Header -> true
      is FeedComponent.Prayer ->
        oldItem.prayer._id == (newItem as FeedComponent.Prayer).prayer._id
      is FeedComponent.NoPrayers -> true
    }
  }

  override fun areContentsTheSame(
    oldItem: FeedComponent?,
    newItem: FeedComponent?,
    oldPosition: Int,
    newPosition: Int
  ): Boolean {
    return if (oldItem == null || newItem == null || oldItem.javaClass != newItem.javaClass) false else when (oldItem) {
      is FeedComponent.Banner -> true
      is FeedComponent.Header -> {
        val newHeader = newItem as FeedComponent.Header
        // A null subscription on both sides compares equal, but null against non-null does not, so
        // following a feed refreshes the header.
        oldItem.feed == newHeader.feed &&
            oldItem.subscription?.status == newHeader.subscription?.status &&
            oldItem.subscription?.hasFullPermissions == newHeader.subscription?.hasFullPermissions
      }
      is FeedComponent.Prayer ->
        oldItem.prayer == (newItem as FeedComponent.Prayer).prayer
      is FeedComponent.NoPrayers -> true
    }
  }
}
