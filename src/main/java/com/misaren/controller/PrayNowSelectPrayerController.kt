/*
 * Shows the pray-now version of the prayer picker, a themed list of prayer sources where the user
 * ticks selections and hands them back to the controller that opened it. The companion factory
 * seeds selectedItems and the target. The base class builds rows through components and draws them
 * through onBind. onSelection edits selectedItems and refreshes one row, so onBind shows the new
 * state. The pray-now button passes selectedItems to the target listener and closes this screen.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.adapters.SelectPrayerComponent
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.echoprayer.databinding.ControllerSelectPrayerForPrayNowBinding
import com.misaren.echoprayer.databinding.RowSelectPrayerObjectBinding
import com.misaren.extensions.resources
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.extensions.dpToPx
import com.misaren.util.ControllerArg
import com.misaren.util.DividerType
import com.misaren.util.ParcelableArrayListArgSerializer
import com.misaren.util.Theme

class PrayNowSelectPrayerController : SelectPrayerController<ControllerSelectPrayerForPrayNowBinding>() {

    companion object {
        /**
         * The where clause requires the target to be both a Controller and a SelectPrayerListener,
         * so the cast in the button handler finds a listener. toMutableList copies the initial
         * list, so later toggles leave the caller's list unchanged.
         */
        fun <T : Controller> instance(target: T, initialSelection: List<SelectPrayerSelection>): PrayNowSelectPrayerController
                where T : SelectPrayerListener {
            return PrayNowSelectPrayerController().also {
                it.selectedItems = initialSelection.toMutableList()
                it.targetController = target
            }
        }
    }

    /**
     * Stored through ControllerArg with a parcelable list serializer, so every
     * SelectPrayerSelection must be parcelable. Membership checks here rely on its equals.
     */
    var selectedItems: MutableList<SelectPrayerSelection> by ControllerArg(ParcelableArrayListArgSerializer())

    override val layoutResId = R.layout.controller_select_prayer_for_pray_now

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        this.theme.current = Theme.PrayNow()
        this.initRootQuery()
    }

    override val title: String
        get() = "Prayer List"

    override fun onViewCreated(view: View, views: ControllerSelectPrayerForPrayNowBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // Because of the safe cast, a target that is not a SelectPrayerListener gets nothing, but
        // this controller is still popped.
        views.btnPrayNow.setOnClickListener {
            (this.targetController as? SelectPrayerListener)?.onPrayersSelected(selectedItems)
            this.router.popController(this)
        }
    }

    override val sectionBottomDividerType: DividerType get() = DividerType.FULL

    override fun recyclerView(binding: ControllerSelectPrayerForPrayNowBinding): RecyclerView {
        return binding.recyclerView
    }

    override val listTheme = ListTheme(
        separatorColor = R.color.row_separator_color_pray_now_prayer_selection,
        rowTextColor = R.color.white,
        headerTextColor = R.color.header_color_pray_now_prayer_selection
    )

    override val headerHeight: Int = 32

    /**
     * A selection already in the list is removed and any other is appended, so tapping a row twice
     * restores its earlier state. Only the tapped position is refreshed, which makes onBind redraw
     * that row's check icon.
     */
    override fun onSelection(position: Int, selection: SelectPrayerSelection) {
        if(this.selectedItems.contains(selection)) {
            this.selectedItems.remove(selection)
        } else {
            this.selectedItems.add(selection)
        }
        this.views?.recyclerView?.adapter?.notifyItemChanged(position)
    }

    override val usesLocalIds: Boolean = true

    override fun onBind(component: SelectPrayerComponent, views: RowSelectPrayerObjectBinding) {
        // The 1dp radius is converted to pixels and serves as both blur and vertical offset, so
        // the shadow falls straight below the title.
        val shadowRadius: Float = views.resources.dpToPx(1f)
        views.tvTitle.setShadowLayer(shadowRadius, 0f, shadowRadius, ContextCompat.getColor(views.context, R.color.default_text_shadow_color))
        // Maps the row back through selectionForComponent and checks it against the same list that
        // onSelection edits.
        views.imgSelected.setImageResource(
            if (this.selectedItems.contains(selectionForComponent(component)))
                R.drawable.ic_check_pray_now
            else
                R.drawable.ic_check_pray_now_empty
        )
    }

    /**
     * Returns the rows in a fixed order: a top AllPrayers row with no type, then sections for
     * mine, shared, groups, feeds, tags and all prayers. A section appears only when its list is
     * non-empty, and it starts with Whitespace and a Header. Tags and all prayers have no typed
     * AllPrayers row. For example, two own prayers and nothing else give six rows: top AllPrayers,
     * Whitespace, Header, AllPrayers(MINE) and two Prayer rows. With all inputs empty, only the
     * top row is returned.
     */
    override fun components(
        prayers: List<Prayer>,
        myPrayers: List<Prayer>,
        receivedPrayers: List<Pair<User, List<Prayer>>>,
        groupUsers: List<Triple<Group, List<User>, List<Prayer>>>,
        feedPrayers: List<Pair<Feed, List<Prayer>>>,
        tags: List<String>
    ): List<SelectPrayerComponent> {
        val components = mutableListOf<SelectPrayerComponent>()

        // Filter out groups without prayers
        val filteredGroupUsers = groupUsers.filter { it.third.isNotEmpty() }

        // Filter out users without shared prayers
        val filteredReceivedPrayers = receivedPrayers.filter { it.second.isNotEmpty() }

        components.add(SelectPrayerComponent.AllPrayers(type = null, dividerType = DividerType.FULL))

        if (myPrayers.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "MY PRAYERS"))
            // The section's AllPrayers row uses the index-0 divider type of the same list as the
            // first item row.
            components.add(SelectPrayerComponent.AllPrayers(type = PrayerType.MINE, dividerType = this.dividerType(0, myPrayers)))
            myPrayers.forEachIndexed { index, prayer ->
                components.add(SelectPrayerComponent.Prayer(prayer = prayer, dividerType = this.dividerType(index, myPrayers)))
            }
        }

        if (filteredReceivedPrayers.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "SHARED PRAYERS"))
            components.add(SelectPrayerComponent.AllPrayers(type = PrayerType.RECEIVED, dividerType = this.dividerType(0, filteredReceivedPrayers)))
            filteredReceivedPrayers.forEachIndexed { index, receivedPrayer ->
                components.add(SelectPrayerComponent.UserPrayers(user = receivedPrayer.first, prayers = receivedPrayer.second, dividerType = this.dividerType(index, filteredReceivedPrayers)))
            }
        }

        if (filteredGroupUsers.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "GROUPS"))
            components.add(SelectPrayerComponent.AllPrayers(type = PrayerType.GROUP, dividerType = this.dividerType(0, filteredGroupUsers)))
            filteredGroupUsers.forEachIndexed { index, groupData ->
                components.add(SelectPrayerComponent.GroupUsers(group = groupData.first, users = groupData.second, dividerType =  this.dividerType(index, filteredGroupUsers)))
            }
        }

        // Feeds are not filtered, so a feed with an empty prayer list still gets a row, unlike
        // users and groups.
        if (feedPrayers.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "FEEDS"))
            components.add(SelectPrayerComponent.AllPrayers(type = PrayerType.FEED, dividerType = dividerType(0, feedPrayers)))
            feedPrayers.forEachIndexed { index, feedData ->
                components.add(SelectPrayerComponent.FeedPrayers(feed = feedData.first, prayers = feedData.second, dividerType = dividerType(index, feedPrayers)))
            }
        }

        if(tags.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "TAGS"))
            tags.forEachIndexed { index, tag ->
                components.add(SelectPrayerComponent.Tag(tag = tag, dividerType = dividerType(index, tags)))
            }
        }


        if (prayers.isNotEmpty()) {
            components.add(SelectPrayerComponent.Whitespace())
            components.add(SelectPrayerComponent.Header(value = "ALL PRAYERS"))
            prayers.forEachIndexed { index, prayer ->
                components.add(SelectPrayerComponent.Prayer(prayer = prayer, dividerType = this.dividerType(index, prayers)))
            }
        }

        return components
    }


    override val showRowDetails: Boolean = false
}
