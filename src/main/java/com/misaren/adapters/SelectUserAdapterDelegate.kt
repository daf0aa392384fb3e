/*
 * Binds each SelectUserComponent subtype into its own data-binding row layout. Every delegate
 * hands its layout and component class to the shared base class, and that base drives holder
 * creation. The overrides here only fill the views of an already inflated binding. CopyToGroup and
 * SharePublicly share one layout and differ only in the title string and leading icon. Contact is
 * the one delegate that takes constructor dependencies and wires a per-row callback.
 */
package com.misaren.adapters

import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.controller.selectUserEmailSpan
import com.misaren.controller.selectUserNameSpan
import com.misaren.echoprayer.databinding.RowListHeaderBinding
import com.misaren.echoprayer.databinding.RowNoSuggestedContactsBinding
import com.misaren.echoprayer.databinding.RowSelectOtherOptionBinding
import com.misaren.echoprayer.databinding.RowSelectUserBinding
import com.misaren.extensions.context
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.pchmn.materialchips.util.LetterTileProvider

import kotlin.reflect.KClass

sealed class SelectUserAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
    @LayoutRes layoutResId: Int, dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<SelectUserComponent>, DataType>(layoutResId, dataClass) {

    /**
     * Every delegate fetches its row by plain index into the list that the adapter passes through
     * the delegates manager.
     */
    override fun item(position: Int, items: List<SelectUserComponent>) = items[position]

    class Header : SelectUserAdapterDelegate<RowListHeaderBinding, SelectUserComponent.Header>(
        R.layout.row_list_header, SelectUserComponent.Header::class
    ) {
        override fun onBindViewHolder(
            item: SelectUserComponent.Header,
            position: Int,
            holder: RxDataBindingViewHolder<out RowListHeaderBinding>,
            payloads: List<Any>
        ) {
            // Header text and colour are set on each bind, so a recycled header view always shows
            // the current item's value.
            holder.views.tvHeader.apply {
                text = item.value
                setTextColor(ContextCompat.getColor(holder.context, R.color.header_text_select_user))
                // Keeps the layout's left padding and zeroes the other three sides, so the header
                // text sits flush at the top and bottom.
                setPadding(paddingLeft, 0, 0, 0)
            }
            holder.views.root.setBackgroundResource(R.color.header_background_select_user)
        }
    }

    class Contact(
        private val letterTileProvider: LetterTileProvider,
        private val removeListener: (com.misaren.util.Contact) -> Unit
    ) : SelectUserAdapterDelegate<RowSelectUserBinding, SelectUserComponent.Contact>(
        R.layout.row_select_user, SelectUserComponent.Contact::class
    ) {
        override fun onBindViewHolder(
            item: SelectUserComponent.Contact,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSelectUserBinding>,
            payloads: List<Any>
        ) {
            // The name span is built from both the name and the email. The email span also depends
            // on isEchoUser, so two contacts with the same email can render differently.
            holder.views.tvName.text = selectUserNameSpan(item.contact.name, item.contact.email, holder.context)
            holder.views.tvEmail.text = selectUserEmailSpan(item.contact.email, item.isEchoUser, holder.context)

            // A contact with a thumbnail shows that image. Otherwise a tile generated from the
            // contact's name fills the avatar, so the avatar is never left unset on rebind.
            if (item.contact.thumbnail != null)
                holder.views.imgAvatar.setImageURI(item.contact.thumbnail)
            else
                holder.views.imgAvatar.setImageBitmap(letterTileProvider.getLetterTile(item.contact.name))

            // Setting the listener on every bind replaces the one left by the holder's previous
            // row, so the callback always receives this item's contact.
            holder.views.btnRemove.setOnClickListener { removeListener(item.contact) }
        }
    }

    class NoSuggestedContact :
        SelectUserAdapterDelegate<RowNoSuggestedContactsBinding, SelectUserComponent.NoSuggestedContact>(
            R.layout.row_no_suggested_contacts, SelectUserComponent.NoSuggestedContact::class
        ) {

        override fun onBindViewHolder(
            item: SelectUserComponent.NoSuggestedContact,
            position: Int, holder: RxDataBindingViewHolder<out RowNoSuggestedContactsBinding>,
            payloads: List<Any>
        ) {
            // Title is a CharSequence, so styled text survives here, while detail is a plain
            // String.
            holder.views.tvTitle.text = item.title
            holder.views.tvDetail.text = item.detail
        }
    }

    class CopyToGroup : SelectUserAdapterDelegate<RowSelectOtherOptionBinding, SelectUserComponent.CopyToGroup>(
        R.layout.row_select_other_option, SelectUserComponent.CopyToGroup::class
    ) {
        override fun onBindViewHolder(
            item: SelectUserComponent.CopyToGroup,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSelectOtherOptionBinding>,
            payloads: List<Any>
        ) {
            // The icon is placed on the left with no top, right or bottom drawable, and is sized
            // to its intrinsic bounds.
            holder.views.tvTitle.setText(R.string.copy_to_a_group_cap)
            holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_copy_to_group, 0, 0, 0)
        }
    }

    class SharePublicly : SelectUserAdapterDelegate<RowSelectOtherOptionBinding, SelectUserComponent.SharePublicly>(
        R.layout.row_select_other_option, SelectUserComponent.SharePublicly::class
    ) {
        override fun onBindViewHolder(
            item: SelectUserComponent.SharePublicly,
            position: Int,
            holder: RxDataBindingViewHolder<out RowSelectOtherOptionBinding>,
            payloads: List<Any>
        ) {
            // Same layout and drawable placement as CopyToGroup, but with the share string and
            // network icon.
            holder.views.tvTitle.setText(R.string.share_publicly_cap)
            holder.views.tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_network, 0, 0, 0)
        }
    }
}
