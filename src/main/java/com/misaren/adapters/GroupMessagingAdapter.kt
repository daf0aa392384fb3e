/*
 * Shows a group's message thread through a diffing base adapter fed by the component observable.
 * Four delegates create and bind message rows, two kinds of divider rows and a spinner, always
 * against the list the base last applied. areItemsTheSame and areContentsTheSame tell the diff
 * which rows match and which must be rebound. When rows are inserted at or near the end,
 * onInserted reports to the inserted listener before passing the insert on. Name taps, long
 * clicks, row heights and that listener are set through setters after construction.
 */
package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.adapters.GroupMessagingComponent.DividerOverMessage
import com.misaren.adapters.GroupMessagingComponent.DividerOverUserInfo
import com.misaren.adapters.GroupMessagingComponent.Message
import com.misaren.adapters.GroupMessagingComponent.Spinner
import com.misaren.datamodel.User
import com.misaren.extensions.current
import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager

import io.reactivex.Observable

class GroupMessagingAdapter(
    componentList: Observable<List<GroupMessagingComponent>>,
    scopeProvider: AdapterLifecycleScopeProvider
) : RxDiffRecyclerViewAdapter<RecyclerView.ViewHolder, GroupMessagingComponent>(
    componentList,
    scopeProvider,
    null
) {

    /**
     * Kept in a field so setNameOnClickListener can reach this delegate after construction.
     */
    private val messageDelegate = GroupMessagingAdapterDelegate.Message()

    private val delegatesManager =
        AdapterDelegatesManager<List<GroupMessagingComponent>>()
            .addDelegate(
                messageDelegate
            )
            .addDelegate(
                GroupMessagingAdapterDelegate.DividerOverMessage()
            )
            .addDelegate(
                GroupMessagingAdapterDelegate.DividerOverUserInfo()
            )
            .addDelegate(
                GroupMessagingAdapterDelegate.Spinner()
            )

    /**
     * The third argument receives the result of the count check in onInserted.
     */
    private var itemInsertedListener: ((itemCount: Int, additionalRowsHeight: Int, fromUser: Boolean) -> Unit)? =
        null

    private var rowHeightCalculator: ((data: GroupMessagingComponent) -> Int)? = null

    private var longClickListener: ((data: GroupMessagingComponent) -> Boolean)? = null

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(data.current, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data.current, position, holder)
        val item = data.current[position]
        // Only long-clickable components get a listener. With no listener set, the long click
        // returns false and is not consumed.
        if (item.isLongClickable) {
            holder.itemView.setOnLongClickListener { longClickListener?.invoke(item) ?: false }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun areItemsTheSame(
        oldItem: GroupMessagingComponent?,
        newItem: GroupMessagingComponent?,
        oldPosition: Int,
        newPosition: Int
    ): Boolean {
        // Equal objects, including two nulls, match at once.
        if (oldItem == newItem) return true
        // Messages match by _id and dividers by their text, and any two spinners match. Components
        // of different kinds never match.
        return if (oldItem is Message && newItem is Message) {
            oldItem.message._id == newItem.message._id
        } else if (oldItem is DividerOverUserInfo && newItem is DividerOverUserInfo) {
            oldItem.text == newItem.text
        } else if (oldItem is DividerOverMessage && newItem is DividerOverMessage) {
            oldItem.text == newItem.text
        } else if (oldItem is Spinner && newItem is Spinner) {
            true
        } else {
            false
        }
    }

    override fun areContentsTheSame(
        oldItem: GroupMessagingComponent?,
        newItem: GroupMessagingComponent?,
        oldPosition: Int,
        newPosition: Int
    ): Boolean {
        return if (oldItem is Message && newItem is Message) {
            // Content also compares message.id, separately from the _id used for identity. When
            // the old row hid user info, display names are not compared, and the following check
            // still requires both rows to agree on hiding. For example, two hidden rows with
            // different names count as unchanged.
            oldItem.message.text == newItem.message.text
                    && oldItem.message.id == newItem.message.id
                    && oldItem.isFromSelf == newItem.isFromSelf
                    && oldItem.message.isEmojiOnly == newItem.message.isEmojiOnly
                    && oldItem.message.hadErrorSending == newItem.message.hadErrorSending
                    && (oldItem.userInfoHidden || oldItem.user?.displayName() == newItem.user?.displayName())
                    && oldItem.userInfoHidden == newItem.userInfoHidden
                    && oldItem.isMuted == newItem.isMuted
        } else if (oldItem is DividerOverMessage && newItem is DividerOverMessage) {
            oldItem.text == newItem.text
        } else if (oldItem is DividerOverUserInfo && newItem is DividerOverUserInfo) {
            oldItem.text == newItem.text
        } else {
            // Spinners, nulls and mismatched kinds fall back to the base comparison.
            super.areContentsTheSame(oldItem, newItem, oldPosition, newPosition)
        }
    }

    fun setNameOnClickListener(value: ((user: User?) -> Unit)?) {
        messageDelegate.nameOnClickListener = value
    }

    fun setRowHeightCalculator(value: ((data: GroupMessagingComponent) -> Int)?) {
        rowHeightCalculator = value
    }

    fun setItemInsertedListener(value: ((itemCount: Int, additionalRowsHeight: Int, fromUser: Boolean) -> Unit)?) {
        itemInsertedListener = value
    }

    fun setLongClickListener(value: ((data: GroupMessagingComponent) -> Boolean)?) {
        longClickListener = value
    }

    override fun onInserted(position: Int, count: Int) {
        val data = data.current
        // Only inserts that reach the last or second-to-last index report to the listener. With 20
        // rows, position 18 with count 1 gives 19 ≥ 19, so it reports; position 10 with count 2
        // gives 12, so it does not.
        if (position + count >= data.count() - 1) {

            // True for fewer than 8 rows that do not make up the whole list. A first load, where
            // count equals size, therefore gives false.
            fun shouldInsertIntoMessageList() = count < 8 && count < data.size
            // Sums the heights from position to the end of the list, with each row counting 0 when
            // no calculator is set. For example, position 18 in a 20-row list sums rows 18 and 19.
            fun additionalRowsHeight() = (if (shouldInsertIntoMessageList()) {
                data.subList(position, data.count())
                    .fold(0) { acc, message ->
                        acc + (rowHeightCalculator?.invoke(message) ?: 0)
                    }
            } else {
                0
            })

            // The first argument is the last index, not the number of rows inserted.
            itemInsertedListener?.invoke(
                data.count() - 1,
                additionalRowsHeight(),
                shouldInsertIntoMessageList()
            )
        }
        // The listener fires before the base adapter's own insert handling runs.
        super.onInserted(position, count)
    }
}
