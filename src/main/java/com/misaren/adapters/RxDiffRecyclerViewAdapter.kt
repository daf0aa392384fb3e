/*
 * Extends the Rx-backed adapter so that new lists are applied as item-level DiffUtil
 * notifications. On each data change it keeps the previous list and the new one, diffs them
 * through an inner callback that defers to the overridable comparison methods, and replays the
 * result as notifyItem calls. A one-shot flag can force a full reload instead.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.misaren.datamodel.ExternalDbModel
import com.misaren.extensions.current
import io.reactivex.Flowable
import io.reactivex.Observable

open class RxDiffRecyclerViewAdapter<ViewHolder : RecyclerView.ViewHolder, DataType> :
    RxRecyclerViewAdapter<ViewHolder, DataType>, ListUpdateCallback {

    /**
     * Cleared right after the reload it triggers, so only one change skips the diff.
     */
    var fullReloadOnNext = false

    constructor(
        data: Flowable<List<DataType>>,
        scopeProvider: AdapterLifecycleScopeProvider,
        viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)?,
        viewTypeFactory: ((item: DataType) -> Int)? = null,
    ) : super(
        data,
        scopeProvider,
        viewHolderFactory,
        viewTypeFactory,
    )

    constructor(
        data: Observable<List<DataType>>,
        scopeProvider: AdapterLifecycleScopeProvider,
        viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)?,
        viewTypeFactory: ((item: DataType) -> Int)? = null,
    ) : super(
        data,
        scopeProvider,
        viewHolderFactory,
        viewTypeFactory,
    )
    /**
     * Both start null and are read as empty lists, so the first change diffs from nothing and
     * reports every row as inserted.
     */
    private var oldList: List<DataType>? = null
    private var newList: List<DataType>? = null

    override fun onDataChanged() {
        // The lists shift even on a forced reload, so the next diff compares against the list that
        // reload showed.
        oldList = newList
        newList = data.current

        if (fullReloadOnNext) {
            notifyDataSetChanged()
            fullReloadOnNext = false
        } else {
            // The true argument turns on move detection. Casting this to ListUpdateCallback routes
            // the results through the on* overrides below.
            DiffUtil.calculateDiff(diffUtilCallback, true).apply {
                dispatchUpdatesTo(this@RxDiffRecyclerViewAdapter as ListUpdateCallback)
            }
        }
    }

    open fun areItemsTheSame(
        oldItem: DataType?,
        newItem: DataType?,
        oldPosition: Int,
        newPosition: Int,
    ): Boolean {
        // Equal items match at once. Otherwise two ExternalDbModel items match by id when the old
        // item has one, and by _id only when the old id is null. Example: an old id of 5 and a new
        // id of null is no match, even if the _id values agree.
        return if (oldItem == newItem) {
            true
        } else if (
            oldItem != null && newItem != null && oldItem is ExternalDbModel && newItem is ExternalDbModel
        ) {
            // Prefer the remote id; fall back to the local one when it is missing
            oldItem.id
                ?.let {
                    it == newItem.id
                } ?: (oldItem._id == newItem._id)
        } else {
            false
        }
    }

    /**
     * Always true, so the base diff reports no changed contents; subclasses must override it for
     * edited items to be rebound.
     */
    open fun areContentsTheSame(
        oldItem: DataType?,
        newItem: DataType?,
        oldPosition: Int,
        newPosition: Int,
    ): Boolean {
        return true
    }

    private val diffUtilCallback = object : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(
                oldList?.get(oldItemPosition),
                newList?.get(newItemPosition),
                oldItemPosition,
                newItemPosition,
            )
        }

        override fun getOldListSize(): Int {
            return oldList?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newList?.size ?: 0
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areContentsTheSame(
                oldList?.get(oldItemPosition),
                newList?.get(newItemPosition),
                oldItemPosition,
                newItemPosition,
            )
        }
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        notifyItemRangeChanged(position, count, payload)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onInserted(position: Int, count: Int) {
        notifyItemRangeInserted(position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        notifyItemRangeRemoved(position, count)
    }
}
