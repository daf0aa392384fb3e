/*
 * Renders a list of user profile components in a RecyclerView by handing view-type lookup, view
 * creation and binding to a themed delegates manager. The list and the theme each live in a
 * BehaviorRelay, and every adapter callback reads the relay's current list. An Rx subscription
 * redraws all rows whenever either relay emits, pushing the newest theme into the manager first.
 * That subscription is disposed with the adapter's lifecycle scope through AutoDispose. Each row's
 * divider comes from its component's own descriptor.
 */
package com.misaren.adapters

import android.view.ViewGroup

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

import kotlin.Pair

class UserAdapter(
    private val theme: BehaviorRelay<Theme>,
    private val data: BehaviorRelay<List<UserComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    copyListener: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    /**
     * Works on the whole component list, so each delegate receives the list and a position.
     */
    private val delegatesManager = ThemedAdapterDelegatesManager<List<UserComponent>>()

    init {
        // Seeds the manager with the relay's current theme before any combined emission arrives.
        delegatesManager.setTheme(theme.current)
        delegatesManager.addDelegate(UserAdapterDelegate.Header())
        delegatesManager.addDelegate(UserAdapterDelegate.Name(copyListener))
        delegatesManager.addDelegate(UserAdapterDelegate.SingleLine(copyListener))

        // combineLatest emits only once both relays have a value, and then again on any later
        // change to either one. It is observed on the main thread because notifyDataSetChanged
        // must run there.
        Observable.combineLatest(data, theme, CombinePair())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<Pair<List<UserComponent>, Theme>>(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe { (_, theme) ->
                delegatesManager.setTheme(theme)
                // The list from the pair is ignored, because the adapter callbacks read the relay
                // directly.
                notifyDataSetChanged()
            }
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
     * The position must be valid for the current list; Header rows return null.
     */
    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        return data.current[position].dividerDescriptor
    }

}
