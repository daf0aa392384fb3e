/*
 * Shortcut properties that return the Context or Resources of a binding's root view or a holder's
 * item view, read on each access.
 */
package com.misaren.extensions

import android.content.Context
import android.content.res.Resources

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

val ViewDataBinding.context: Context
    get() = this.root.context

val ViewDataBinding.resources: Resources
    get() = this.root.context.resources

val RecyclerView.ViewHolder.context: Context
    get() = this.itemView.context
