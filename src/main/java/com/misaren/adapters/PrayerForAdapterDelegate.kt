/*
 * Binds each kind of PrayerForComponent row to its own data-binding layout, for use by the
 * adapter's delegate manager. Each nested class passes a layout resource and the component
 * subclass it handles to RxDataBindingAdapterDelegate, and fills the inflated views in
 * onBindViewHolder. Rows are looked up by plain list index through item(). User is also a
 * ThemedAdapterDelegate, so it must receive a theme through setTheme before it binds a checked
 * row.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.datamodel.PrayerFor
import com.misaren.echoprayer.databinding.RowGroupMemberBinding
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowSeparator15dpBinding
import com.misaren.extensions.context
import com.misaren.extensions.dpToPx
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegate
import com.misaren.util.setCompoundDrawablesPngCompat
import kotlin.reflect.KClass

abstract class PrayerForAdapterDelegate<Binding : ViewDataBinding, DataType : Any>
/**
 * Being private, this constructor can only be called by the nested classes, so Header, User and
 * Separator are the only subclasses.
 */
private constructor(
    @LayoutRes layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<PrayerForComponent>, DataType>(
    layoutResId,
    dataClass
) {

    /**
     * Returns the list element at position as is, with no bounds check, so position must lie
     * within items.
     */
    override fun item(position: Int, items: List<PrayerForComponent>) =
            items[position]

    class Header : PrayerForAdapterDelegate<RowListHeaderBinding, PrayerForComponent.Header>(
        R.layout.row_list_header,
        PrayerForComponent.Header::class
    ) {
        override fun onBindViewHolder(
            item: PrayerForComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
            payloads: List<Any>
        ) {
            holder.views.tvHeader.apply {
                text = item.value
                // The header has a fixed height of dpToPx(25f) and zero top padding. Left padding
                // is kept, and right and bottom padding are cleared.
                layoutParams.height = resources.dpToPx(25f).toInt()
                setPadding(paddingLeft, resources.dpToPx(0f).toInt(), 0, 0)
            }
        }
    }

    class User : PrayerForAdapterDelegate<RowGroupMemberBinding, PrayerForComponent.Selection>(
        R.layout.row_group_member,
        PrayerForComponent.Selection::class
    ),
            ThemedAdapterDelegate {
        /**
         * This is lateinit and read only for checked rows, so binding a checked row before
         * setTheme has been called throws UninitializedPropertyAccessException.
         */
        private lateinit var theme: Theme

        override fun setTheme(theme: Theme) {
            this.theme = theme
        }

        override fun onBindViewHolder(
            item: PrayerForComponent.Selection,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGroupMemberBinding>,
            payloads: List<Any>
        ) {
            // ALL and NONE show fixed labels. SOME needs a non-null user, or the !! throws a
            // NullPointerException.
            holder.views.tvGroupMember.text = when (item.prayerFor) {
                PrayerFor.ALL -> "Entire group"
                PrayerFor.SOME -> item.user!!.displayName()
                PrayerFor.NONE -> "No one in this group"
            }
            if (item.isChecked) {
                // The theme's accent color resource is resolved against the holder's context and
                // passed along with the check drawable.
                holder.views.tvGroupMember.setCompoundDrawablesPngCompat(
                    ContextCompat.getColor(holder.context, theme.accentColorResId), 0, 0, R.drawable.ic_check_tintable, 0
                )
            } else {
                // All four compound drawables are cleared because holders are reused. Without
                // this, a recycled row that was once checked would keep its check.
                holder.views.tvGroupMember.setCompoundDrawables(null, null, null, null)
            }
        }
    }

    class Separator :
        PrayerForAdapterDelegate<RowSeparator15dpBinding, PrayerForComponent.Separator>(
            R.layout.row_separator_15dp,
            PrayerForComponent.Separator::class
        ) {
        /**
         * The row is only the separator layout, so there is nothing to bind.
         */
        override fun onBindViewHolder(
            item: PrayerForComponent.Separator,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSeparator15dpBinding>,
            payloads: List<Any>
        ) {
        }
    }
}
