/*
 * Shows a feed's admin settings as a RecyclerView list fed by a BehaviorRelay of
 * FeedAdminComponent rows. View type lookup, holder creation and binding all go to a delegates
 * manager that holds one delegate per row kind, and each call reads the relay's current list at
 * that moment. Dividers come from each row's own descriptor.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay

class FeedAdminAdapter(
  data: BehaviorRelay<List<FeedAdminComponent>>,
  scopeProvider: AdapterLifecycleScopeProvider
) : RxRecyclerViewAdapter<RecyclerView.ViewHolder, FeedAdminComponent>(
    data, scopeProvider, null
), DividerCheckingAdapter {
  private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedAdminComponent>>()

  /**
   * One delegate is added for each of the seven FeedAdminComponent subclasses. Only Switch needs
   * the lifecycle scope, which it uses for its AutoDispose subscription.
   */
  init {
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.Header())
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.Name())
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.SingleLine())
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.LargeSeparator())
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.Switch(scopeProvider.adapterLifecycleScopeProvider()))
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.SwitchSeparator())
    delegatesManager.addDelegate(FeedAdminAdapterDelegate.FullPermissionsNote())
  }

  override fun getItemViewType(position: Int): Int =
      delegatesManager.getItemViewType(data.current, position)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? RxViewHolder)?.willRecycleSubject?.onNext(Unit)
    delegatesManager.onBindViewHolder(data.current, position, holder)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
      delegatesManager.onCreateViewHolder(parent, viewType)

  override fun getItemCount(): Int =
      data.current.size

  override fun dividerDescriptor(position: Int): DividerDescriptor? =
      data.current[position].dividerDescriptor
}
