package com.misaren.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate
import kotlin.reflect.KClass

/**
 * An [AdapterDelegate] that manages data binding layouts as a [RxDataBindingViewHolder].
 */
abstract class RxDataBindingAdapterDelegate<Binding : ViewDataBinding, T : Any, K : Any>(
        private @LayoutRes val layoutResId: Int,
        private val dataClass: KClass<K>
) : AdapterDelegate<T>() {

    /**
     * The view is not attached to the parent here because RecyclerView attaches it.
     */
    final override fun onCreateViewHolder(parent: ViewGroup): RxDataBindingViewHolder<Binding> =
            RxDataBindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutResId, parent, false))

    /**
     * Receives the item already cast to K and the holder cast to this delegate's binding type.
     */
    abstract fun onBindViewHolder(item: K, position: Int, holder: RxDataBindingViewHolder<Binding>, payloads: List<Any>)

    /**
     * The casts assume isForViewType returned true for this position. A null item throws here.
     */
    final override fun onBindViewHolder(items: T, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        @Suppress("UNCHECKED_CAST")
        this.onBindViewHolder(item(position, items)!! as K, position, holder as RxDataBindingViewHolder<Binding>, payloads)
    }

    /**
     * Rather than using index-based comparison, use [KClass] comparison to determine if this
     * delegate can handle the view type
     */
    @CallSuper
    override fun isForViewType(items: T, position: Int): Boolean = dataClass.isInstance(item(position, items))

    /**
     * Determines the item to be bound to the view holder.
     *
     * Usually the following just works for standard use cases:
     * ```
     * override fun item(position: Int, items: List<Any>) = items[position]
     * ```
     *
     * @return The object to cast as [K], the type after [isForViewType] has checked implicitly returns
     * true
     */
    abstract fun item(position: Int, items: T): Any?

}
