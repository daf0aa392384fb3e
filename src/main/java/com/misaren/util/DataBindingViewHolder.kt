/*
 * Wraps a data-binding object as a RecyclerView view holder rooted at the binding's root view,
 * with a factory that inflates a given layout into a parent.
 */
package com.misaren.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class DataBindingViewHolder<out Binding : ViewDataBinding>(val views: Binding): RecyclerView.ViewHolder(views.root) {
    companion object {
        /**
         * Inflates with attachToRoot false, leaving RecyclerView to attach the view.
         */
        fun <Binding : ViewDataBinding> factory(layoutResId: Int): (ViewGroup) -> DataBindingViewHolder<Binding> = { parent ->
            DataBindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutResId, parent, false))
        }
    }
}
