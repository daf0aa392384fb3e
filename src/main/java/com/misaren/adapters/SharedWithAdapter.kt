/*
 * Drives a RecyclerView from an observable list of shared-with components. Each emission replaces
 * the whole list on the main thread and triggers a full rebind. View types, view creation and
 * binding go through an AdapterDelegatesManager holding the User and Share delegates. The adapter
 * then adds a whole-row click that reports the bound component and exposes each row's divider
 * descriptor.
 */
package com.misaren.adapters

import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SharedWithAdapter(data: Observable<List<SharedWithComponent>>, scopeProvider: AdapterLifecycleScopeProvider, private val clickListener: (SharedWithComponent) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {
    /**
     * Each delegate handles one component class, so every component kind in the list needs a
     * registered delegate here.
     */
    private val delegatesManager = AdapterDelegatesManager<List<SharedWithComponent>>().apply {
        addDelegate(SharedWithAdapterDelegate.User())
        addDelegate(SharedWithAdapterDelegate.Share())
    }

    /**
     * Empty until the first emission, so the list shows no rows before data arrives.
     */
    private var _data: List<SharedWithComponent> = listOf()

    init {
        // Both the list swap and notifyDataSetChanged run on the main thread, and autoDispose ends
        // the subscription when the adapter's lifecycle scope ends.
        data.observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider.adapterLifecycleScopeProvider())
                .subscribe {
                    _data = it
                    notifyDataSetChanged()
                }
    }

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(_data, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(_data, position, holder)
        val component = _data[position]
        // Captures the component bound at this moment, and each rebind replaces the listener.
        holder.itemView.setOnClickListener { clickListener(component) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

    override fun getItemCount() = _data.size

    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        // Indexes directly, so position must lie within the current list.
        return _data[position].dividerDescriptor
    }
}
