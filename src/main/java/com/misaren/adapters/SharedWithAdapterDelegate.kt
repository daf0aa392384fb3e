/*
 * Renders the two kinds of shared-with rows through data binding. Each subclass fixes a layout, a
 * binding type and the component class it handles, and passes them to
 * RxDataBindingAdapterDelegate. The shared item lookup maps a position to a list entry. User rows
 * show the person's display name with an unshare icon on the right. The Share row is styled as an
 * add action, with aqua text and an aqua-tinted add icon on the left.
 */
package com.misaren.adapters

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowAddValueBinding
import com.misaren.echoprayer.databinding.RowGroupMemberBinding
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.getDrawableCompat
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import kotlin.reflect.KClass

sealed class SharedWithAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(layoutResId: Int, dataClass: KClass<DataType>) : RxDataBindingAdapterDelegate<Binding, List<SharedWithComponent>, DataType>(layoutResId, dataClass) {
    /**
     * A plain index into the list, with no filtering or offset.
     */
    override fun item(position: Int, items: List<SharedWithComponent>) = items[position]

    class User : SharedWithAdapterDelegate<RowGroupMemberBinding, SharedWithComponent.User>(R.layout.row_group_member, SharedWithComponent.User::class) {
        override fun onBindViewHolder(item: SharedWithComponent.User, position: Int, holder: RxDataBindingViewHolder<RowGroupMemberBinding>, payloads: List<Any>) {
            holder.views.tvGroupMember.text = item.user.displayName()
            // A resource id of 0 leaves that side without a drawable, so only the right side shows
            // the unshare icon.
            holder.views.tvGroupMember.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_unshare_gray, 0)
        }
    }

    class Share : SharedWithAdapterDelegate<RowAddValueBinding, SharedWithComponent.Share>(R.layout.row_add_value, SharedWithComponent.Share::class) {
        override fun onBindViewHolder(item: SharedWithComponent.Share, position: Int, holder: RxDataBindingViewHolder<RowAddValueBinding>, payloads: List<Any>) {
            // Resolved once and used for both the text and the icon tint so the two always match.
            val color = ContextCompat.getColor(holder.context, R.color.text_color_aqua)
            holder.views.tvAddValue.setTextColor(color)
            // Nulls clear the top, right and bottom drawables, leaving only the tinted add icon at
            // the start.
            holder.views.tvAddValue.setCompoundDrawablesWithIntrinsicBounds(holder.context.getDrawableCompat(R.drawable.btn_add_small).compatTinted(color), null, null, null)
            holder.views.tvAddValue.setText(R.string.share_with_another_person_cap)
        }
    }
}
