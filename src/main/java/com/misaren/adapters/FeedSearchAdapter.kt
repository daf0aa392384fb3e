/*
 * Drives a RecyclerView from a Flowable of FeedSearchComponent lists, sending each row's view
 * type, view creation and binding to delegates registered in a ThemedAdapterDelegatesManager.
 * Click callbacks and the lifecycle scope reach rows only through those delegates, so a new row
 * kind needs both a delegate in init and branches in the two diff checks. Every lookup indexes
 * data.current, and the diff checks tell the base RxDiffRecyclerViewAdapter which rows persist and
 * which need rebinding.
 */
package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.misaren.datamodel.Feed
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.ThemedAdapterDelegatesManager

import io.reactivex.Flowable

/**
 * The Glide requestManager is shared by the banner, icon and feed delegates, while
 * feedClickListener goes to banners and icons and actionListener to category, feed and share rows.
 */
class FeedSearchAdapter(
    requestManager: RequestManager,
    data: Flowable<List<FeedSearchComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    actionListener: (FeedSearchAction) -> Unit,
    feedClickListener: (Feed) -> Unit
): RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, FeedSearchComponent>(
    data,
    scopeProvider,
    null
), DividerCheckingAdapter {

  // MEMBERS
  private val delegatesManager =
      ThemedAdapterDelegatesManager<List<FeedSearchComponent>>()


  // INITIALIZER
  init {
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Search(scopeProvider.adapterLifecycleScopeProvider()))
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Header())
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.FeaturedBanners(requestManager, feedClickListener))
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.FeaturedIcons(requestManager, feedClickListener))
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Category(actionListener))
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Feed(requestManager, actionListener))
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Spinner())
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Empty())
    delegatesManager.addDelegate(FeedSearchAdapterDelegate.Share(actionListener))
  }


  // RECYCLER VIEW ADAPTER DELEGATION

  override fun getItemViewType(position: Int) =
      delegatesManager.getItemViewType(data.current, position)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
      delegatesManager.onBindViewHolder(data.current, position, holder)

  override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int
  ): RecyclerView.ViewHolder =
      delegatesManager.onCreateViewHolder(parent, viewType)


  // DIVIDER CHECKING ADAPTER IMPLEMENTATION

  override fun dividerDescriptor(position: Int) =
      data.current[position].dividerDescriptor


  // DIFF CHECKING ADAPTER IMPLEMENTATION
  override fun areItemsTheSame(
      oldItem: FeedSearchComponent?,
      newItem: FeedSearchComponent?,
      oldPosition: Int,
      newPosition: Int
  ) =
      if (oldItem == null || newItem == null || oldItem.javaClass != newItem.javaClass)
        /**
         * Null on either side or a different subclass means a different row; otherwise newItem has
         * oldItem's exact class, so the casts below cannot fail. Search, Spinner and Share match
         * by type alone, banners and icons by their ordered feed id lists (ids [1, 2] against [2,
         * 1] do not match), feeds by id, and categories by reference, so an equal but newly built
         * FeedCategory counts as a new row. The when is an expression over a sealed class, so it
         * must cover every subclass.
         */
        false
      else when (oldItem) {
        is FeedSearchComponent.Search ->
          true
        is FeedSearchComponent.Header ->
          oldItem.value == (newItem as FeedSearchComponent.Header).value
        is FeedSearchComponent.FeaturedBanners ->
          oldItem.feeds.map { it.id } == (newItem as FeedSearchComponent.FeaturedBanners).feeds.map { it.id }
        is FeedSearchComponent.FeaturedIcons ->
          oldItem.feeds.map { it.id } == (newItem as FeedSearchComponent.FeaturedIcons).feeds.map { it.id }
        is FeedSearchComponent.Category ->
          oldItem.category === (newItem as FeedSearchComponent.Category).category
        is FeedSearchComponent.Feed ->
          oldItem.feed.id == (newItem as        FeedSearchComponent.Feed).feed.id
        is FeedSearchComponent.Spinner ->
          true
        is FeedSearchComponent.Empty ->
          oldItem.reason == (newItem as         FeedSearchComponent.Empty).reason
        is FeedSearchComponent.Share ->
          true
      }

  /**
   * Decides whether a matched row needs rebinding: banner, icon and feed rows here compare whole
   * Feed values with equals rather than only ids, so a feed that kept its id but changed otherwise
   * is rebound in place.
   */
  override fun areContentsTheSame(
      oldItem: FeedSearchComponent?,
      newItem: FeedSearchComponent?,
      oldPosition: Int,
      newPosition: Int
  ) =
      if (oldItem == null || newItem == null || oldItem.javaClass != newItem.javaClass)
        /**
         * The other branches repeat the identity checks, so those rows never rebind once matched.
         */
        false
      else when (oldItem) {
        is FeedSearchComponent.Search ->
          true
        is FeedSearchComponent.Header ->
          oldItem.value == (newItem as FeedSearchComponent.Header).value
        is FeedSearchComponent.FeaturedBanners ->
          oldItem.feeds == (newItem as FeedSearchComponent.FeaturedBanners).feeds
        is FeedSearchComponent.FeaturedIcons ->
          oldItem.feeds == (newItem as FeedSearchComponent.FeaturedIcons).feeds
        is FeedSearchComponent.Category ->
          oldItem.category === (newItem as FeedSearchComponent.Category).category
        is FeedSearchComponent.Feed ->
          oldItem.feed == (newItem as           FeedSearchComponent.Feed).feed
        is FeedSearchComponent.Spinner ->
          true
        is FeedSearchComponent.Empty ->
          oldItem.reason == (newItem as         FeedSearchComponent.Empty).reason
        is FeedSearchComponent.Share ->
          true
      }
}
