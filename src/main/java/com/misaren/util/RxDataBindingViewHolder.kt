package com.misaren.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.misaren.adapters.RxViewHolder

/**
 * A [RxViewHolder] that adds the typed [views] of a data binding layout and caches typed data
 */
open class RxDataBindingViewHolder<out Binding : ViewDataBinding>(val views: Binding) : RxViewHolder(views.root) {

    /**
     * A nullable tag that can hold the item currently bound to the view.
     */
    var tag: Any? = null

    /**
     * Binding is chosen by the caller and must match the binding generated for layoutResId.
     */
    companion object {
        /**
         * Returns a factory that inflates [layoutResId] into a new view holder.
         */
        fun <Binding : ViewDataBinding>factory(@LayoutRes layoutResId: Int) = { parent: ViewGroup ->
            RxDataBindingViewHolder<Binding>(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutResId, parent, false))
        }
    }

}
