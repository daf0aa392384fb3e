/*
 * Feeds a RecyclerView from a Flowable list of GuidedComponent. It routes view type, view creation
 * and binding to the header, prayer and empty-state delegates registered in init. Every lookup
 * reads data.current, so positions must index that same list. The two comparison overrides judge
 * whether an old and a new item are the same entry and whether their contents match.
 * dividerDescriptor lets divider drawing ask each row how it should be separated.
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

class GuidedAdapter(
    requestManager: RequestManager,
    data: Flowable<List<GuidedComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    scrollListener: Observable<Int>,
    actionListener: (GuidedAction) -> Unit
) : RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, GuidedComponent>(
        data,
        scopeProvider,
        null
), DividerCheckingAdapter {

    private val delegatesManager = ThemedAdapterDelegatesManager<List<GuidedComponent>>()

    /**
     * The header delegate alone gets the image loader, the scroll stream and the adapter lifecycle
     * scope; NoPrayers is the only delegate without actionListener.
     */
    init {
        delegatesManager.addDelegate(
                GuidedAdapterDelegate.Header(
                        requestManager,
                        scrollListener,
                        scopeProvider.adapterLifecycleScopeProvider(),
                        actionListener
                )
        )
        delegatesManager.addDelegate(GuidedAdapterDelegate.Prayer(actionListener))
        delegatesManager.addDelegate(GuidedAdapterDelegate.NoPrayers())
    }

    override fun getItemViewType(position: Int) = delegatesManager.getItemViewType(data.current, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            delegatesManager.onBindViewHolder(data.current, position, holder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        // Reads the descriptor straight from the component, so a position outside data.current
        // throws.
        return data.current[position].dividerDescriptor
    }

    override fun areItemsTheSame(oldItem: GuidedComponent?, newItem: GuidedComponent?, oldPosition: Int, newPosition: Int): Boolean {
        if (oldItem == null || newItem == null) return false
        // Items of different types never match
        if (oldItem::class != newItem::class) return false

        // A Header always matches another Header, and a NoPrayers matches another NoPrayers, so
        // changes to them count as content changes of the same entry. Prayers match only when
        // their _id values are equal.
        return when (oldItem) {
            is GuidedComponent.Header -> true
            is GuidedComponent.Prayer -> oldItem.prayer._id == (newItem as GuidedComponent.Prayer).prayer._id
            is GuidedComponent.NoPrayers -> true
        }
    }

    override fun areContentsTheSame(oldItem: GuidedComponent?, newItem: GuidedComponent?, oldPosition: Int, newPosition: Int): Boolean {
        if (oldItem == null || newItem == null) return false
        // Items of different types never match
        if (oldItem::class != newItem::class) return false

        // Prayer rows compare with Prayer's own equals, so this check is only as exact as that
        // equality. NoPrayers holds nothing to compare, so it always reports equal contents.
        return when (oldItem) {
            is GuidedComponent.Header -> oldItem.guided == (newItem as GuidedComponent.Header).guided
            is GuidedComponent.Prayer -> oldItem.prayer == (newItem as GuidedComponent.Prayer).prayer
            is GuidedComponent.NoPrayers -> true
        }
    }


}
