/*
 * Shows the select-prayer list by handing view types, holder creation and binding to
 * AdapterDelegatesManager delegates, one per row kind. Rows are cached from a BehaviorRelay and
 * replaced on the main thread with a full refresh, until the adapter lifecycle scope ends. After a
 * delegate binds a row, the adapter adds a click callback for clickable rows. It also gives onBind
 * any holder that carries a RowSelectPrayerObjectBinding. Each row also supplies the divider
 * descriptor that DividerCheckingAdapter asks for.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.controller.SelectPrayerController
import com.misaren.echoprayer.databinding.RowSelectPrayerObjectBinding
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.RxDataBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class SelectPrayerAdapter(
        theme : SelectPrayerController.ListTheme,
        private val data: BehaviorRelay<List<SelectPrayerComponent>>,
        scopeProvider: AdapterLifecycleScopeProvider,
        showRowDetails: Boolean,
        headerHeight: Int,
        private val onRowClick: (position: Int, item: SelectPrayerComponent) -> Unit,
        private val onBind: (item: SelectPrayerComponent, binding: RowSelectPrayerObjectBinding) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    private val delegatesManager = AdapterDelegatesManager<List<SelectPrayerComponent>>()
    /**
     * Seeded from the relay's current value, or an empty list if it has none, so counts and
     * lookups work before the first emission.
     */
    private var rows: List<SelectPrayerComponent> = data.value ?: listOf()

    init {
        // The manager gives view types in the order delegates are added and picks the first
        // delegate that claims a row, so this order decides which delegate handles an item.
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.Whitespace(theme))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.Header(theme, headerHeight))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.AnyPrayer(theme))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.AllPrayers(theme))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.Tag(theme))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.Prayer(theme))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.UserPrayers(theme, showRowDetails))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.GroupUsers(theme, showRowDetails))
        delegatesManager.addDelegate(SelectPrayerAdapterDelegate.FeedPrayers(theme, showRowDetails))

        data
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
                .subscribe {
                    // A BehaviorRelay replays its value on subscribe, so the first emission
                    // repeats the seeded rows. Every emission triggers a full refresh, even an
                    // equal list.
                    rows = it
                    notifyDataSetChanged()
                }
    }

    override fun getItemViewType(position: Int): Int = delegatesManager.getItemViewType(rows, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(rows, position, holder)
        // The listener reads `rows` at click time with the position captured at bind time.
        if (rows[position].clickable) holder.itemView.setOnClickListener {
            onRowClick(position, rows[position])
        }
        (holder as? RxDataBindingViewHolder<*>)?.let { viewHolder ->
            (viewHolder.views as? RowSelectPrayerObjectBinding)?.let {
                onBind(rows[position], it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = delegatesManager.onCreateViewHolder(parent, viewType)

    override fun getItemCount(): Int = rows.size

    /**
     * The descriptor comes straight from the row at that position and may be null.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? = rows[position].dividerDescriptor

}
