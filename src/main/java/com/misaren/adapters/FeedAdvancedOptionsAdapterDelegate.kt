/*
 * Binds each row type of the advanced options list to its own data-binding layout. The sealed base
 * ties a binding type to a component subclass, and each nested delegate passes its layout and
 * component class up to RxDataBindingAdapterDelegate. The base resolves a position by indexing the
 * shared row list, and each subclass fills only its own views.
 */
package com.misaren.adapters

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowNoteFooterBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.setCompoundDrawablesVectorCompat
import kotlin.reflect.KClass

/**
 * The private constructor and sealed modifier mean only the three nested delegates can extend this
 * base.
 */
sealed class FeedAdvancedOptionsAdapterDelegate<Binding : ViewDataBinding, DataType : Any> private constructor(
        layoutResId: Int,
        dataClass: KClass<DataType>
) :
        RxDataBindingAdapterDelegate<Binding, List<FeedAdvancedOptionsComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Indexes the list directly, so a position outside the list throws IndexOutOfBoundsException.
     */
    override fun item(position: Int, items: List<FeedAdvancedOptionsComponent>): FeedAdvancedOptionsComponent =
            items[position]

    /**
     * Header rows show only their value text.
     */
    class Header : FeedAdvancedOptionsAdapterDelegate<RowListHeaderBinding, FeedAdvancedOptionsComponent.Header>(
            R.layout.row_list_header,
            FeedAdvancedOptionsComponent.Header::class
    ) {
        override fun onBindViewHolder(item: FeedAdvancedOptionsComponent.Header,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
                                      payloads: List<Any>) {
            holder.views.tvHeader.text = item.value
        }
    }

    /**
     * CheckValue rows show a title, show a check icon when the option is checked, and run an
     * optional click action.
     */
    class CheckValue : FeedAdvancedOptionsAdapterDelegate<RowSingleLineBinding, FeedAdvancedOptionsComponent.CheckValue>(
            R.layout.row_single_line,
            FeedAdvancedOptionsComponent.CheckValue::class
    ) {
        override fun onBindViewHolder(item: FeedAdvancedOptionsComponent.CheckValue,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowSingleLineBinding>,
                                      payloads: List<Any>) {
            holder.views.tvTitle.text = item.title
            // A checked row gets the check drawable, passed with the purple toolbar color.
            if (item.checked) {
                holder.views.tvTitle.setCompoundDrawablesVectorCompat(
                        ContextCompat.getColor(holder.views.tvTitle.context, R.color.toolbar_dark_purple),
                        0,
                        0,
                        R.drawable.ic_check_black_24dp,
                        0
                )
            } else {
                // Clearing all four drawables matters because the view may be reused from a
                // checked row. Without this, an unchecked row could still show a stale check.
                holder.views.tvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            // The null check lets the lambda call invoke() directly because clickListener is a
            // val. Rows with a null listener have any earlier click handler cleared here.
            if (item.clickListener != null)
                holder.itemView.setOnClickListener { item.clickListener.invoke() }
            else
                holder.itemView.setOnClickListener(null)
        }
    }

    /**
     * Note rows render their text as a footer with a prefix.
     */
    class Note : FeedAdvancedOptionsAdapterDelegate<RowNoteFooterBinding, FeedAdvancedOptionsComponent.Note>(
            R.layout.row_note_footer,
            FeedAdvancedOptionsComponent.Note::class
    ) {
        override fun onBindViewHolder(item: FeedAdvancedOptionsComponent.Note,
                                      position: Int,
                                      holder: RxDataBindingViewHolder<out RowNoteFooterBinding>,
                                      payloads: List<Any>) {
            // The top padding is 32 converted with dpToPx, and the other sides are zero, so the
            // note sits apart from the rows above it.
            holder.views.root.setPadding(0, holder.context.dpToPx(32f).toInt(), 0, 0)
            // The "NOTE: " prefix is set in the medium font, and the item text follows in the
            // regular font, as one spanned string.
            holder.views.textView.text = Spans()
                    .appendSpans("NOTE: ", Span.Font(holder.context, R.font.brandon_text_medium))
                    .appendSpans(item.text, Span.Font(holder.context, R.font.brandon_text_regular))
        }
    }

}
