/*
 * Shows the group screen's rows from a row-list relay, styled by a theme relay. Any change to
 * either relay resets the delegates' theme, swaps in the latest rows and rebinds everything on the
 * main thread. Delegates create and fill the rows by component type. The title delegate is also
 * kept as a field so that its editing listener can be exposed here. Taps go to clickListener only
 * on rows whose allowsClick is true.
 */
package com.misaren.adapters

import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.misaren.extensions.CombinePair
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Every callback reads the list last notified, so counts and binds see the same list as the
 * RecyclerView.
 */
class GroupAdapter(
    private val theme: BehaviorRelay<Theme>,
    private val data: BehaviorRelay<List<GroupComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    private val delegatesManager = ThemedAdapterDelegatesManager<List<GroupComponent>>()
    /**
     * Starts from the relay's value at construction, or an empty list if the relay holds none, so
     * the first layout pass has something to count.
     */
    private var rows: List<GroupComponent> = data.value ?: listOf()
    /**
     * Kept as a field so editingListener can reach this delegate after it is registered.
     */
    private val titleDelegate =
        GroupAdapterDelegate.Title(scopeProvider.adapterLifecycleScopeProvider())
    /**
     * Read at tap time, not at bind time, so it can be assigned after rows are already bound.
     */
    var clickListener: ((GroupComponent) -> Unit)? = null

    init {
        delegatesManager.apply {
            // Seeds the manager with theme.current before any combined emission; later emissions
            // replace it.
            setTheme(theme.current)
            addDelegate(GroupAdapterDelegate.Header())
            addDelegate(GroupAdapterDelegate.MembersHeader())
            addDelegate(GroupAdapterDelegate.OwnerBanner())
            addDelegate(titleDelegate)
            addDelegate(GroupAdapterDelegate.Member())
            addDelegate(GroupAdapterDelegate.AddMember())
            addDelegate(GroupAdapterDelegate.LimitReached())
            addDelegate(GroupAdapterDelegate.OnlyOwnerPermission())
        }

        // combineLatest waits for both relays to hold a value, then fires on either change. Every
        // change triggers a full rebind; the list is taken here, with its notification.
        Observable.combineLatest(data, theme, CombinePair())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe { (newRows, theme) ->
                delegatesManager.setTheme(theme)
                rows = newRows
                notifyDataSetChanged()
            }
    }

    /**
     * Has no storage of its own and reads and writes the title delegate's listener directly.
     */
    var editingListener: ((EditText) -> Unit)?
        get() = titleDelegate.editingListener
        set(value) {
            titleDelegate.editingListener = value
        }

    override fun getItemViewType(position: Int) =
        delegatesManager.getItemViewType(rows, position)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(rows, position, holder)

        // The click reports the component captured at bind time; rows with allowsClick false get
        // no listener set here.
        rows[position].let { datum ->
            if (datum.allowsClick) holder.itemView.setOnClickListener {
                clickListener?.invoke(datum)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegatesManager.onCreateViewHolder(parent, viewType)

    override fun getItemCount() = rows.size

    /**
     * The position must be within rows, the same list getItemCount reports.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? = rows[position].dividerDescriptor
}
