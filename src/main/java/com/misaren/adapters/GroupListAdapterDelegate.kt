/*
 * Binds the two kinds of group-list rows through data binding. Each subclass passes its layout and
 * the component class it handles to the base, and item() hands the base the raw component at a
 * position. The group row reads a theme that must be set before any bind. The info row binds
 * nothing per item.
 */
package com.misaren.adapters

import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowGroupBinding
import com.misaren.echoprayer.databinding.RowLearnHowGroupsWorkBinding
import com.misaren.extensions.compatTinted
import com.misaren.extensions.context
import com.misaren.extensions.getDrawableCompat
import com.misaren.extensions.gone
import com.misaren.extensions.setRipple
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegate

import kotlin.reflect.KClass

sealed class GroupListAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
    layoutResId: Int,
    dataClass: KClass<DataType>
) :
    RxDataBindingAdapterDelegate<Binding, List<GroupListComponent>, DataType>(
        layoutResId,
        dataClass
    ) {
    /**
     * Returns the component unfiltered. The component class given in each subclass's constructor
     * is what ties a delegate to one kind of row.
     */
    override fun item(position: Int, items: List<GroupListComponent>): GroupListComponent {
        return items[position]
    }

    class Group :
        GroupListAdapterDelegate<RowGroupBinding, GroupListComponent.Group>(
            R.layout.row_group,
            GroupListComponent.Group::class
        ),
        ThemedAdapterDelegate {

        /**
         * Because this is lateinit, binding before setTheme throws. GroupListAdapter sets the
         * theme in its subscription before it calls notifyDataSetChanged.
         */
        private lateinit var theme: Theme

        override fun setTheme(theme: Theme) {
            this.theme = theme
        }

        override fun onBindViewHolder(
            item: GroupListComponent.Group,
            position: Int,
            holder: RxDataBindingViewHolder<out RowGroupBinding>,
            payloads: List<Any>
        ) {
            // The group name colour is only replaced for editing themes; otherwise the layout's
            // colour is left as it is.
            if (theme.forEditing) {
                holder.views.tvGroupName.setTextColor(ContextCompat.getColor(holder.context, theme.textColorResId))
            }
            // The current user is left out of the member list, and a blank or null first name
            // falls back to email. With no other members the label is
            // "Empty Group", even if the current user belongs to it.
            val members = item.users
                .filterNot { it.id == item.myUserId }
                .map { if (it.firstName.isNullOrEmpty()) it.email else it.firstName }
                .let { users: List<String> ->
                    val message = if (users.isEmpty()) {
                        "Empty Group"
                    } else {
                        "In Group: "
                    }
                    // For example, a group with the current user, "Bob", and a user with a blank
                    // first name gives ("In Group: ", ["Bob", that user's email]).
                    return@let Pair(message, users)
                }
            holder.views.tvGroupName.text = item.group.name
            holder.views.tvGroupMembers.setTextColor(ContextCompat.getColor(holder.context, theme.textColorResId))
            // The heading and the names are passed together to the members view, which lays them
            // out in one text.
            holder.views.tvGroupMembers.setItems(
                members.first,
                members.second,
                addOneCount = false,
                handleFontWeights = true
            )
            holder.views.root.setRipple(theme.rowHighlightColorResId)
            // The message bubble sits at the end of the name, tinted with the accent colour.
            // Passing null clears it, so a recycled row does not keep a bubble from an earlier
            // group.
            val unreadDrawable = if (item.hasMessages) {
                holder.context
                    .getDrawableCompat(R.drawable.ic_notification_bubble_group_list)
                    .compatTinted(ContextCompat.getColor(holder.context, theme.accentColorResId))
            } else {
                null
            }
            holder.views.tvGroupName.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                unreadDrawable,
                null
            )
            // The two flags drive separate indicators: hasMessages the bubble, and
            // hasNotifications this dot.
            holder.views.notificationDot.color = ContextCompat.getColor(holder.context, theme.accentColorResId)
            holder.views.notificationDot.gone = !item.hasNotifications
        }
    }

    class LearnAboutGroups :
        GroupListAdapterDelegate<RowLearnHowGroupsWorkBinding, GroupListComponent.LearnAboutGroups>(
            R.layout.row_learn_how_groups_work,
            GroupListComponent.LearnAboutGroups::class
        ) {

        /**
         * Left empty because this row shows nothing that varies per item.
         */
        override fun onBindViewHolder(
            item: GroupListComponent.LearnAboutGroups,
            position: Int,
            holder: RxDataBindingViewHolder<out RowLearnHowGroupsWorkBinding>,
            payloads: List<Any>
        ) {
        }
    }
}
