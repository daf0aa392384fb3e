/*
 * Feeds a reminder list into a RecyclerView. An incoming Observable of row components is copied
 * into a BehaviorRelay, and the count, view type, bind and divider queries all read that relay's
 * current list. Three delegates registered with an AdapterDelegatesManager pick the row's layout
 * and create and bind its view holder. Each emission replaces the whole list and redraws every
 * row, with no diffing.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.datamodel.Reminder
import com.misaren.echoprayer.databinding.RowReminderBinding
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.placeholderList
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable

class ReminderListAdapter(
    data: Observable<List<ReminderListComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    theme: Theme,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    /**
     * Starts from placeholderList() so that the count and bind methods have a list to read before
     * the first emission arrives.
     */
    private val data: BehaviorRelay<List<ReminderListComponent>> = BehaviorRelay.createDefault(placeholderList())

    private val delegatesManager = AdapterDelegatesManager<List<ReminderListComponent>>()
    private val reminderDelegate = ReminderListAdapterDelegate.ReminderRow()

    private var reminderBindListener: ((Reminder, RxDataBindingViewHolder<out RowReminderBinding>) -> Unit)? = null

    init {
        delegatesManager.addDelegate(ReminderListAdapterDelegate.Header(theme))
        delegatesManager.addDelegate(reminderDelegate)
        delegatesManager.addDelegate(ReminderListAdapterDelegate.Spacer())

        // Inside init the bare name is the constructor's Observable, not the relay field, which is
        // why the assignment uses this.data; AutoDispose ends the subscription with the adapter's
        // lifecycle scope.
        data
            .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe {
                this.data.current = it
                notifyDataSetChanged()
            }
    }

    /**
     * The listener is kept by the ReminderRow delegate, which calls it at the end of each reminder
     * bind. Rows already on screen only see a new listener once they are bound again.
     */
    fun setReminderBindListener(value: ((Reminder, RxDataBindingViewHolder<out RowReminderBinding>) -> Unit)?) {
        reminderBindListener = value
        reminderDelegate.setBindListener(value)
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(data.current, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data.current, position, holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return data.current.size
    }

    /**
     * The position must be within the current list, or the lookup throws.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        return data.current[position].dividerDescriptor
    }
}
