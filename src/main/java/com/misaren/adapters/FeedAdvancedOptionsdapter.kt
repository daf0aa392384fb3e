/*
 * Drives a RecyclerView from a relay of advanced-option rows. The relay's current value, or an
 * empty list, seeds rows. Each later emission replaces rows on the main thread and triggers a full
 * refresh, and the subscription lasts until the scope provider ends it. The Header, CheckValue and
 * Note delegates create and bind the views, and each of them reads the same rows snapshot.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.lifecycle.LifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Every read goes through the list last notified, so count, view type, bind and divider all see
 * the same list.
 */
class FeedAdvancedOptionsdapter(private val data: BehaviorRelay<List<FeedAdvancedOptionsComponent>>,
                             scopeProvider: LifecycleScopeProvider<*>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        DividerCheckingAdapter {

    private val delegatesManager = AdapterDelegatesManager<List<FeedAdvancedOptionsComponent>>()
    /**
     * The relay may not have a value yet, in which case the adapter starts with zero rows. A
     * BehaviorRelay also replays its latest value on subscribe, so an existing list is set again
     * and refreshed once.
     */
    private var rows: List<FeedAdvancedOptionsComponent> = data.value ?: listOf()

    init {
        delegatesManager.apply {
            // Each component subclass needs a registered delegate. A row type without one cannot
            // be given a view type.
            addDelegate(FeedAdvancedOptionsAdapterDelegate.Header())
            addDelegate(FeedAdvancedOptionsAdapterDelegate.CheckValue())
            addDelegate(FeedAdvancedOptionsAdapterDelegate.Note())
        }

        // Swapping rows and notifying happen together on the main thread, so the count and the
        // contents never disagree during a layout pass.
        data
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<List<FeedAdvancedOptionsComponent>>(scopeProvider))
                .subscribe { rows = it; notifyDataSetChanged() }
    }

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(rows, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? RxViewHolder)?.willRecycleSubject?.onNext(Unit)
        delegatesManager.onBindViewHolder(rows, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            delegatesManager.onCreateViewHolder(parent, viewType)

    override fun getItemCount(): Int = rows.size

    /**
     * Reads the same snapshot as binding, and throws for a position outside rows.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? = rows[position].dividerDescriptor

}
