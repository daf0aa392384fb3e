/*
 * Shows a live list of follower rows in a RecyclerView and turns taps on them into
 * FollowerListAction values. Each emission from the data stream replaces the whole list on the
 * main thread and triggers a full rebind. Registered delegates create and fill each row according
 * to its component class. The adapter then adds the whole-row click handling, and each row's
 * component supplies its divider.
 */
package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.placeholderList
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class FollowerListAdapter(
    data: Observable<List<FollowerListComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    private val actionListener: (FollowerListAction) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    private val delegatesManager = AdapterDelegatesManager<List<FollowerListComponent>>()
    /**
     * Stays as placeholderList() until the stream first emits, so getItemCount and the binds have
     * a list to read before any data arrives.
     */
    private var data: List<FollowerListComponent> = placeholderList()

    init {
        delegatesManager.apply {
            addDelegate(FollowerListAdapterDelegate.Follower(actionListener))
            addDelegate(FollowerListAdapterDelegate.IgnoredRequests())
            addDelegate(FollowerListAdapterDelegate.Spinner())
        }

        // Switches to the main thread because notifyDataSetChanged and the adapter callbacks run
        // there; AutoDispose ends the subscription with the adapter lifecycle scope.
        data
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe {
                // The list is swapped before the notification, so the counts and binds that follow
                // read the new list.
                this.data = it
                notifyDataSetChanged()
            }
    }

    override fun getItemViewType(position: Int): Int =
        delegatesManager.getItemViewType(data, position)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data, position, holder)

        // Runs after the delegate bind; Follower rows report their own subscription,
        // IgnoredRequests rows report a fixed action, and Spinner rows get no listener.
        when (val datum = data[position]) {
            is FollowerListComponent.Follower -> {
                holder.itemView.setOnClickListener {
                    actionListener(FollowerListAction.ViewFollower(datum.follower))
                }
            }
            is FollowerListComponent.IgnoredRequests -> {
                holder.itemView.setOnClickListener {
                    actionListener(FollowerListAction.ViewIgnoredRequests)
                }
            }
            is FollowerListComponent.Spinner -> Unit
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegatesManager.onCreateViewHolder(parent, viewType)
    override fun getItemCount() = data.size

    /**
     * The position must be in range of data; Spinner rows return null.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? =
        data[position].dividerDescriptor

}
