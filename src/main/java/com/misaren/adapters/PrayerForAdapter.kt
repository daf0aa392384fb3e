package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.echoprayer.databinding.RowEditableDescriptionBinding
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class PrayerForAdapter(
    private val theme: BehaviorRelay<Theme>,
    private val data: BehaviorRelay<List<PrayerForComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    var clickListener: ((PrayerForComponent) -> Unit)? = null
    private val delegatesManager = ThemedAdapterDelegatesManager<List<PrayerForComponent>>()
    private var rows: List<PrayerForComponent> = data.value ?: listOf()

    init {
        // Seeds the theme before the first combined emission, which arrives later on the main
        // thread, so rows created before then still get a theme.
        delegatesManager.setTheme(theme.current)
        delegatesManager.apply {
            addDelegate(PrayerForAdapterDelegate.Header())
            addDelegate(PrayerForAdapterDelegate.User())
            addDelegate(PrayerForAdapterDelegate.Separator())
        }

        // combineLatest emits only once both relays hold a value, then again on every list or
        // theme change. The subscription ends with the adapter lifecycle scope.
        Observable.combineLatest(data, theme, CombinePair())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
            .subscribe {
                // The theme is set before notifying so that every row rebinds with the new theme.
                // The list is taken here, with its notification, so no layout pass sees it before.
                delegatesManager.setTheme(it.second)
                rows = it.first
                notifyDataSetChanged()
            }
    }

    override fun getItemViewType(position: Int): Int {
        // Every callback reads the relay's current list, so positions always index the latest
        // emitted list.
        return delegatesManager.getItemViewType(rows, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(rows, position, holder)
        val component = rows[position]
        // Only Selection rows allow clicks. Header and Separator rows never get a listener here.
        if (component.allowsClick) {
            // The listener is read at click time, so a clickListener set later also applies to rows
            // already bound. A null listener ignores the click.
            holder.itemView.setOnClickListener { clickListener?.invoke(component) }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is RxDataBindingViewHolder<*>) {
            val editText = when (holder.views) {
                is RowEditableTitleBinding -> holder.views.editText
                is RowEditableDescriptionBinding -> holder.views.editText
                else -> null
            }
            // Toggle the enabled state to reset the edit text after it is reattached
            editText?.isEnabled = false
            editText?.isEnabled = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount() = rows.size


    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        // Header and Separator return null, so they get no divider.
        return rows[position].dividerDescriptor
    }
}
