package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.util.DividerCheckingAdapter
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Settings list backed by the relay's list last notified, with one delegate per SettingsComponent kind.
 */
class SettingsAdapter(
    private val data: BehaviorRelay<List<SettingsComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DividerCheckingAdapter {

    /**
     * Delegates are registered in init, because several of them need the lifecycle scope provider.
     */
    private val delegatesManager = AdapterDelegatesManager<List<SettingsComponent>>()
    private var rows: List<SettingsComponent> = data.value ?: listOf()

    override fun getItemViewType(position: Int) =
        delegatesManager.getItemViewType(rows, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Tell the holder its previous binding is being replaced before rebinding it
        (holder as? RxViewHolder)?.willRecycleSubject?.onNext(Unit)
        delegatesManager.onBindViewHolder(rows, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegatesManager.onCreateViewHolder(parent, viewType)

    override fun getItemCount() = rows.size

    override fun dividerDescriptor(position: Int) = rows[position].dividerDescriptor

    init {
        // One scope provider is shared by the delegates and the relay subscription, so all of them
        // end with the adapter's lifecycle scope.
        val provider = scopeProvider.adapterLifecycleScopeProvider()
        delegatesManager
            .addDelegate(SettingsAdapterDelegate.Header())
            .addDelegate(SettingsAdapterDelegate.TextValue(provider))
            .addDelegate(SettingsAdapterDelegate.MappedTextValue(provider))
            .addDelegate(SettingsAdapterDelegate.TitleOnly())
            .addDelegate(SettingsAdapterDelegate.BooleanSwitchValue(provider))
            .addDelegate(SettingsAdapterDelegate.BooleanCheckValue(provider))
            .addDelegate(SettingsAdapterDelegate.CheckValue())
            .addDelegate(SettingsAdapterDelegate.Label(provider))

        // The relay replays its latest list on subscribe. Each emission rebinds the whole list on
        // the main thread, where the list is taken with its notification.
        data
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(provider)
            .subscribe { rows = it; notifyDataSetChanged() }
    }
}
