/*
 * Base view holder with a subject that RxRecyclerViewAdapter fires just before each rebind.
 */
package com.misaren.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.subjects.PublishSubject

abstract class RxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val willRecycleSubject = PublishSubject.create<Unit>()!!
}
