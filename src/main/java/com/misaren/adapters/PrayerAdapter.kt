package com.misaren.adapters

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.misaren.echoprayer.databinding.RowEditableDescriptionBinding
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.extensions.CombinePair
import com.misaren.extensions.current
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shows a list of PrayerComponent rows through one delegate per row kind. Every read goes to the
 * list last handed on with a change notification, so the item count, view types and bindings
 * always come from the same list.
 */
class PrayerAdapter(
    private val theme: BehaviorRelay<Theme>,
    requestManager: RequestManager,
    val data: BehaviorRelay<List<PrayerComponent>>,
    readyToAddReminders: Observable<Boolean>,
    scopeProvider: AdapterLifecycleScopeProvider,
    actionListener: (PrayerAction) -> Unit
): RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    private val delegatesManager = ThemedAdapterDelegatesManager<List<PrayerComponent>>()
    // -1 means no row is waiting to be highlighted
    private var flashHighlightRow: Int = -1
    private var rows: List<PrayerComponent> = data.value ?: listOf()

    init {
        val scope = scopeProvider.adapterLifecycleScopeProvider()

        // Applies the current theme before any delegate is added, so rows bound before the first
        // combined emission are already themed.
        delegatesManager.setTheme(theme.current)
        delegatesManager.addDelegate(PrayerAdapterDelegate.Header())
        delegatesManager.addDelegate(PrayerAdapterDelegate.Banner(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Title(actionListener, scope))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Images(actionListener, requestManager, scope))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Description(actionListener, scope))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Sharer(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Feed())
        delegatesManager.addDelegate(PrayerAdapterDelegate.PrayerFor(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Reminder(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.AddReminder(actionListener, readyToAddReminders, scope))
        delegatesManager.addDelegate(PrayerAdapterDelegate.AnswerDate())
        delegatesManager.addDelegate(PrayerAdapterDelegate.CommentsSeparator())
        delegatesManager.addDelegate(PrayerAdapterDelegate.PreviousComments(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Spinner())
        delegatesManager.addDelegate(PrayerAdapterDelegate.Comment(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Reply(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.CommentLoadError())
        delegatesManager.addDelegate(PrayerAdapterDelegate.AddComment(actionListener))
        delegatesManager.addDelegate(PrayerAdapterDelegate.Note())
        delegatesManager.addDelegate(PrayerAdapterDelegate.PrayerDate())

        // Emits only once both relays hold a value, then again on any change to either. The list
        // is taken here, with its notification, so no layout pass sees it before then.
        Observable.combineLatest(data, theme, CombinePair())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe { (newRows, currentTheme) ->
                    delegatesManager.setTheme(currentTheme)
                    rows = newRows
                    // There is no diffing, so every change to the list or the theme rebinds all
                    // visible rows.
                    notifyDataSetChanged()
                }

    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(rows, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // signal the view holder that it is about to be bound again
        if (holder is RxViewHolder) {
            holder.willRecycleSubject.onNext(Unit)
        }
        delegatesManager.onBindViewHolder(rows, position, holder)
        // Runs after the delegate has bound the row, so the flash colour is set on top of the
        // row's bound background. Calling highlightRow with a view resets flashHighlightRow to -1,
        // so a pending flash fires only once.
        if (position == flashHighlightRow) highlightRow(flashHighlightRow, holder.itemView)
    }

    // When an editable title or description row is attached again, an enabled EditText is disabled and
    // then enabled once more to reset its enabled state.
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        (holder as? RxDataBindingViewHolder<*>)?.let { viewHolder ->
            val editText = when (viewHolder.views) {
                is RowEditableTitleBinding -> viewHolder.views.editText
                is RowEditableDescriptionBinding -> viewHolder.views.editText
                else -> null
            }

            editText?.let {
                if (it.isEnabled) {
                    it.isEnabled = false
                    it.isEnabled = true
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    /**
     * An empty list gives zero rows.
     */
    override fun getItemCount() = rows.size

    /**
     * Returns null for row kinds that draw no divider.
     */
    override fun dividerDescriptor(position: Int) = rows[position].dividerDescriptor

    // If view is not null, briefly flashes the row's background; otherwise sets [flashHighlightRow]
    // so that the next binding of that row causes highlightRow to be called with a non-null view
    fun highlightRow(row: Int, view: View?) {
        // A null view means the row has no bound view yet, so the flash waits until
        // onBindViewHolder reaches that position.
        if (view == null) flashHighlightRow = row
        else {
            flashHighlightRow = -1

            // Any background that is not a ColorDrawable, or no background at all, counts as
            // transparent. After the flash, such a row is left with a plain transparent colour.
            val originalColor = view.background?.let { (it as? ColorDrawable)?.color } ?: Color.TRANSPARENT
            // White or transparent rows get the lighter flash shade, and all other colours get the
            // darker one.
            val flashTop = originalColor in listOf(Color.WHITE, Color.TRANSPARENT)

            view.apply {
                setBackgroundColor(if (flashTop) Color.parseColor("#F2F4F9") else Color.parseColor("#E5E9F2"))
                // Restores the saved colour 2000 ms later on whatever row the view is then
                // showing.
                postDelayed({ setBackgroundColor(originalColor) }, 2000)
            }
        }
    }
}
