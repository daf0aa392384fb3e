/*
 * Defines the row delegates for the user list, each binding one UserComponent subtype into its own
 * data-binding layout. The shared base picks the item for a position by indexing into the list.
 * Header shows text only. Name shows the name with an optional inline admin badge and a trailing
 * muted icon, and a long press copies the plain name. SingleLine shows one line of text and
 * supports long-press copy only when the item allows it. The private constructor limits subclasses
 * to the nested ones.
 */
package com.misaren.adapters

import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowEditableTitleBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegate

import kotlin.reflect.KClass

/**
 * Each subclass fixes the layout it inflates and the component class it handles.
 */
abstract class UserAdapterDelegate<Binding : ViewDataBinding, DataType : UserComponent> private constructor(
    layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<UserComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Plain index lookup, so the position must be within the list.
     */
    override fun item(position: Int, items: List<UserComponent>) = items[position]

    class Header : UserAdapterDelegate<RowListHeaderBinding, UserComponent.Header>(
        R.layout.row_list_header,
        UserComponent.Header::class
    ) {
        override fun onBindViewHolder(
            item: UserComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<RowListHeaderBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvHeader.text = item.value
        }
    }

    class Name(
        private val copyListener: (String) -> Unit
    ) : UserAdapterDelegate<RowEditableTitleBinding, UserComponent.Name>(
        R.layout.row_editable_title,
        UserComponent.Name::class
    ) {
        override fun onBindViewHolder(
            item: UserComponent.Name,
            position: Int,
            holder: RxDataBindingViewHolder<RowEditableTitleBinding>,
            payloads: List<Any>
        ) {
            // 8dp is converted to pixels on each bind and sets the gap between the text and the
            // muted icon.
            holder.views.editText.compoundDrawablePadding = holder.context.dpToPx(8f).toInt()
            if (item.isAdmin) {
                // Appends a space and a "-" placeholder that is drawn as the admin badge image.
                // For example, a value of "x" becomes "x -", with the dash shown as the badge.
                holder.views.editText.text = Spans("${item.value} ")
                    .appendSpans("-", Span.Image(holder.context, R.drawable.ic_feed_admin_badge))
            } else {
                // Plain text replaces any badge span left over from a recycled row.
                holder.views.editText.setText(item.value)
            }
            // A resource id of 0 means no drawable, so unmuted rows clear any icon left over from
            // a recycled row.
            val compoundDrawable = if (item.isMuted) R.drawable.ic_muted_purple else 0
            holder.views.editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, compoundDrawable, 0)
            // The edit text cannot take focus, so the row stays read-only and the root handles
            // focus and long presses.
            holder.views.editText.isFocusable = false
            holder.views.root.isFocusable = true
            holder.views.root.setOnLongClickListener {
                // Copies item.value, not the displayed text with the badge placeholder.
                copyListener(item.value)
                return@setOnLongClickListener true
            }
        }
    }

    class SingleLine(
        private val copyListener: (String) -> Unit
    ) : UserAdapterDelegate<RowSingleLineBinding, UserComponent.SingleLine>(
        R.layout.row_single_line,
        UserComponent.SingleLine::class
    ), ThemedAdapterDelegate {

        /**
         * Must be set by the delegates manager through setTheme before it is read.
         */
        private lateinit var theme: Theme

        override fun setTheme(theme: Theme) {
            this.theme = theme
        }

        override fun onBindViewHolder(
            item: UserComponent.SingleLine,
            position: Int,
            holder: RxDataBindingViewHolder<RowSingleLineBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvTitle.text = item.value
            if (item.copyable) {
                holder.views.root.setOnLongClickListener {
                    copyListener(item.value)
                    return@setOnLongClickListener true
                }
            } else {
                // Clears the listener so that a recycled row from a copyable item does not keep
                // copy behaviour.
                holder.views.root.setOnLongClickListener(null)
            }
        }
    }
}
