/*
 * Holds one RecyclerView row's view holder together with its adapter position and the data item
 * bound to it.
 */
package com.misaren.adapters

import androidx.recyclerview.widget.RecyclerView

data class ViewBindingData<out ViewHolder : RecyclerView.ViewHolder, out DataType> (val viewHolder: ViewHolder,
                                                                                      val position: Int,
                                                                                      val data: DataType)
