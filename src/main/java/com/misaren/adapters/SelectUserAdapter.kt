/*
 * Shows SelectUserComponent rows in a RecyclerView. A delegates manager picks the view type and
 * creates and binds each row, while the adapter adds row clicks and divider lookup. The relay
 * subscription made at construction swaps in each new list and redraws everything, and the
 * lifecycle provider's scope disposes it.
 */
package com.misaren.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.util.Contact
import com.misaren.util.DividerCheckingAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pchmn.materialchips.util.LetterTileProvider
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Lists the rows of the relay's list last notified, and fully rebinds them whenever the relay
 * emits a new list.
 */
class SelectUserAdapter(
    private val data: BehaviorRelay<List<SelectUserComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    context: Context,
    removeListener: (Contact) -> Unit,
    private val onRowClick: (SelectUserComponent) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    /**
     * Delegates are registered once, in this order. Only Contact receives the letter tile provider
     * and the remove callback.
     */
    private val delegatesManager = AdapterDelegatesManager<List<SelectUserComponent>>().also {
        it.addDelegate(SelectUserAdapterDelegate.Header())
        it.addDelegate(SelectUserAdapterDelegate.Contact(LetterTileProvider(context), removeListener))
        it.addDelegate(SelectUserAdapterDelegate.NoSuggestedContact())
        it.addDelegate(SelectUserAdapterDelegate.CopyToGroup())
        it.addDelegate(SelectUserAdapterDelegate.SharePublicly())
    }
    /**
     * Seeded with the relay's current value, or an empty list if it has none, so counts and
     * lookups work before the first emission reaches the main thread.
     */
    private var rows: List<SelectUserComponent> = data.value ?: listOf()

    override fun getItemViewType(position: Int) =
        delegatesManager.getItemViewType(rows, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(rows, position, holder)

        // Only clickable rows get a listener here. The listener reads rows when clicked, so it
        // resolves the position against whichever list is current at that moment.
        if (rows[position].clickable)
            holder.itemView.setOnClickListener { onRowClick(rows[position]) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount() = rows.size

    init {
        data
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider.adapterLifecycleScopeProvider())
            .subscribe { rows = it; notifyDataSetChanged() }
    }

    /**
     * Returns the row's own descriptor, which is null for NoSuggestedContact, SharePublicly and
     * Contact rows built without a divider type.
     */
    override fun dividerDescriptor(position: Int) = rows[position].dividerDescriptor
}
