/*
 * Lists a feed's admins from a BehaviorRelay of FeedAdminListComponent rows, using a single
 * delegate for the Admin row. Every relay emission is observed on the main thread and redraws the
 * whole list, and the subscription is disposed with the adapter's lifecycle scope. Binding also
 * sets a whole-row click that passes that row's component to the callback.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

private typealias ClickListener = (FeedAdminListComponent) -> Unit

class FeedAdminListAdapter(
  private val data: BehaviorRelay<List<FeedAdminListComponent>>,
  scopeProvider: AdapterLifecycleScopeProvider,
  private val clickListener: ClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {
  private val delegatesManager = ThemedAdapterDelegatesManager<List<FeedAdminListComponent>>()

  init {
    delegatesManager.addDelegate(FeedsAdminListAdapterDelegate.Admin())

    // BehaviorRelay replays its latest value on subscribe, so this also runs once right away if a
    // list is already present.
    data
        .observeOn(AndroidSchedulers.mainThread())
        .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
        .subscribe { notifyDataSetChanged() }
  }

  override fun getItemViewType(position: Int): Int =
      delegatesManager.getItemViewType(data.current, position)

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    delegatesManager.onBindViewHolder(data.current, position, holder)

    // Set the click listener on the entire item
    val component = data.current[position]
    holder.itemView.setOnClickListener {
      clickListener.invoke(component)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
      delegatesManager.onCreateViewHolder(parent, viewType)

  override fun getItemCount(): Int =
      data.current.size

  override fun dividerDescriptor(position: Int): DividerDescriptor? =
      data.current[position].dividerDescriptor
}
