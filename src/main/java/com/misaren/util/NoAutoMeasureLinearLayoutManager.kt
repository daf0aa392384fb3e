/*
 * A linear layout manager that turns off RecyclerView auto-measure, so RecyclerView sizes itself
 * through the default onMeasure path instead.
 */
package com.misaren.util

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NoAutoMeasureLinearLayoutManager(
    context: Context?,
    orientation: Int = LinearLayoutManager.VERTICAL,
    reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun isAutoMeasureEnabled(): Boolean {
        return false
    }
}
