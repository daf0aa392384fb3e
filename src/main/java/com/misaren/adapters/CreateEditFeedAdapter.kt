/*
 * Drives a RecyclerView of create/edit feed rows from a BehaviorRelay that holds the current
 * component list. Each row kind is handled by a delegate registered in the init block. View type
 * lookup, holder creation and binding are all forwarded to the delegates manager, which always
 * reads the relay's latest list. Every list the relay emits triggers a full redraw on the main
 * thread, for as long as the provider's lifecycle scope lasts.
 */
package com.misaren.adapters

import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.misaren.echoprayer.databinding.RowEditableDescriptionBinding
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.RxDataBindingViewHolder
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class CreateEditFeedAdapter(requestManager: RequestManager,
                            private val data: BehaviorRelay<List<CreateEditFeedComponent>>,
                            scopeProvider: AdapterLifecycleScopeProvider,
                            private val actionListener: (action: CreateEditFeedAction)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {
    private val delegatesManager: AdapterDelegatesManager<List<CreateEditFeedComponent>> = AdapterDelegatesManager()
    /**
     * Kept in a field so setEditingListener can reach this delegate after it has been registered.
     */
    private val editTextDelegate = CreateEditFeedAdapterDelegate.EditText(scopeProvider.adapterLifecycleScopeProvider())

    fun setEditingListener(value: (editText: EditText)->Unit) {
        editTextDelegate.editingListener = value
    }

    init {
        // AdapterDelegatesManager numbers view types in the order delegates are added, so
        // reordering these calls changes each row kind's numeric view type.
        delegatesManager.addDelegate(CreateEditFeedAdapterDelegate.Header())
        delegatesManager.addDelegate(editTextDelegate)
        delegatesManager.addDelegate(CreateEditFeedAdapterDelegate.Image(requestManager, scopeProvider.adapterLifecycleScopeProvider(), actionListener))
        delegatesManager.addDelegate(CreateEditFeedAdapterDelegate.ListPicker())
        delegatesManager.addDelegate(CreateEditFeedAdapterDelegate.TitleOnly(actionListener))
        delegatesManager.addDelegate(CreateEditFeedAdapterDelegate.TermsOfService(actionListener))

        // A BehaviorRelay replays its current value on subscribe, so the first redraw happens
        // right away. Each later emission redraws every row, and observeOn keeps those
        // notifications on the main thread.
        data.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider.adapterLifecycleScopeProvider())).subscribe {
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(data.current, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Tells anything observing willRecycleSubject that this holder is being reused. This
        // happens before the delegate binds the new item at this position.
        if (holder is RxViewHolder) {
            holder.willRecycleSubject.onNext(Unit)
        }
        delegatesManager.onBindViewHolder(data.current, position, holder)

        val component = data.current[position]

        // The click is wired here rather than in a delegate, and it sends the component's picking
        // class to actionListener.
        if (component is CreateEditFeedComponent.ListPicker) {
            holder.itemView.setOnClickListener {
                actionListener(CreateEditFeedAction.PickFromList(component.picking))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Bounces the enabled state of an enabled edit text in the attached row.
        val holder = (holder as? RxDataBindingViewHolder<*>)
        if (holder != null) {
            val editText = when (holder.views) {
                is RowEditableTitleBinding -> holder.views.editText
                is RowEditableDescriptionBinding -> holder.views.editText
                else -> null
            }
            // Disabled fields are left untouched, so the toggle never enables a field that was
            // off.
            if (editText != null && editText.isEnabled) {
                editText.isEnabled = false
                editText.isEnabled = true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        // Reads the relay's latest list, the same list that getItemViewType, onBindViewHolder and
        // dividerDescriptor index into.
        return data.current.count()
    }

    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        // The component at the position supplies its own divider. There is no bounds check here,
        // so the position must be valid for the current list.
        return data.current[position].dividerDescriptor
    }
}
