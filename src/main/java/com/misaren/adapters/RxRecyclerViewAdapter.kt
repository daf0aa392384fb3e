/*
 * RecyclerView adapter whose list comes from a Flowable or Observable stream and whose row
 * rendering is left to subscribers. Either constructor subscribes on the main thread, disposes
 * through the scope provider's adapter lifecycle scope, keeps the latest list in a BehaviorRelay
 * read and written through `current`, and calls onDataChanged. The adapter does not bind views
 * itself: onBindViewHolder publishes the holder, position and item on viewBindingSubject. Before
 * that, an RxViewHolder gets a signal that its previous binding is about to be replaced.
 */
package com.misaren.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misaren.extensions.current
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

open class RxRecyclerViewAdapter<ViewHolder : RecyclerView.ViewHolder, DataType> :
        RecyclerView.Adapter<ViewHolder> {
    protected val data: BehaviorRelay<List<DataType>> = BehaviorRelay.createDefault(placeholderList())

    private val viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)?

    var forceOnDataChangedForNext: Boolean = false

    /**
     * Subscribers do the real binding. Being a PublishSubject, it only reaches subscribers already
     * attached when a bind happens.
     */
    val viewBindingSubject: PublishSubject<ViewBindingData<ViewHolder, DataType>> = PublishSubject.create()

    private val viewTypeFactory: ((DataType) -> Int)?

    override fun getItemCount(): Int = data.current.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored, so every view type is built by the same factory. A missing factory,
        // or one returning null, throws.
        viewHolderFactory?.invoke(parent)?.let {
            return it
        } ?: throw RuntimeException("Null ViewHolder!")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as? RxViewHolder)?.run {
            // Fires before the new item is published, so work tied to the holder's previous item
            // can stop before the rebind.
            willRecycleSubject.onNext(Unit)
        }
        // The item is read from the relay at bind time, so it matches the list that getItemCount
        // reported.
        viewBindingSubject.onNext(ViewBindingData(holder, position, data.current[position]))
    }

    constructor(
        data: Flowable<List<DataType>>,
        scopeProvider: AdapterLifecycleScopeProvider,
        viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)?,
        viewTypeFactory: ((DataType) -> Int)? = null
    ) {
        this.viewHolderFactory = viewHolderFactory

        data
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
                .subscribe { incomingData ->
                    // Skip unchanged data unless a refresh was explicitly requested
                    if (incomingData == this.data.current && !forceOnDataChangedForNext) return@subscribe

                    // The flag is cleared here, so a request forces at most one equal list
                    // through.
                    forceOnDataChangedForNext = false
                    this.data.current = incomingData

                    // Runs only after the relay holds the new list, so an override that notifies
                    // sees the new item count.
                    onDataChanged()
                }

        this.viewTypeFactory = viewTypeFactory
    }

    constructor(
        data: Observable<List<DataType>>,
        scopeProvider: AdapterLifecycleScopeProvider,
        viewHolderFactory: ((parent: ViewGroup) -> ViewHolder)?,
        viewTypeFactory: ((DataType) -> Int)? = null
    ) {
        this.viewHolderFactory = viewHolderFactory

        data
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider()))
                .subscribe { incomingData ->
                    // Skip unchanged data unless a refresh was explicitly requested
                    if (incomingData == this.data.current && !forceOnDataChangedForNext) return@subscribe

                    forceOnDataChangedForNext = false
                    this.data.current = incomingData

                    onDataChanged()
                }

        this.viewTypeFactory = viewTypeFactory
    }

    open fun onDataChanged() {
        notifyDataSetChanged()
    }

    /**
     * With no viewTypeFactory every row reports type 0. With one, a row's type is computed from
     * its item, for example 2 if the factory maps that item to 2.
     */
    override fun getItemViewType(position: Int): Int =
            viewTypeFactory?.invoke(data.current[position]) ?: 0
}
