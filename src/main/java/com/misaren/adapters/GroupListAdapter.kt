/*
 * Shows a themed list of groups, optionally followed by one trailing "learn about groups" row. The
 * constructor subscribes to the latest pair of group data and theme, rebuilds the whole row list
 * on the main thread and refreshes every row. The delegates manager then picks the row type for
 * each position and creates and binds its view. Taps hand the bound component to the click
 * listener, and divider placement is read from each component.
 */
package com.misaren.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.misaren.datamodel.Group
import com.misaren.datamodel.User
import com.misaren.extensions.CombinePair
import com.misaren.extensions.Quadruple
import com.misaren.util.DividerCheckingAdapter
import com.misaren.util.DividerDescriptor
import com.misaren.util.Theme
import com.misaren.util.ThemedAdapterDelegatesManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.autoDispose

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class GroupListAdapter(
    private val theme: BehaviorRelay<Theme>,
    private val myUserId: Long?,
    private val includeLearnAbout: Boolean,
    groupList: Observable<List<Quadruple<Group, List<User>, Boolean, Boolean>>>,
    scopeProvider: AdapterLifecycleScopeProvider,
    private val clickListener: (GroupListComponent) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), DividerCheckingAdapter {

    /**
     * Maps each component subclass to the delegate that builds and binds its row. The theme is
     * pushed into this manager on every emission, before the refresh that rebinds rows.
     */
    private val delegatesManager =
        ThemedAdapterDelegatesManager<List<GroupListComponent>>().apply {
            addDelegate(
                GroupListAdapterDelegate.Group()
            )
            addDelegate(
                GroupListAdapterDelegate.LearnAboutGroups()
            )
        }

    /**
     * Replaced as a whole on each emission. It starts empty, so the item count is zero until both
     * streams have emitted.
     */
    private var data: List<GroupListComponent> = emptyList()

    init {
        // combineLatest waits until both the group list and the theme have emitted, then re-emits
        // when either changes, so a theme change alone rebuilds all rows.
        Observable.combineLatest(groupList, theme, CombinePair())
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider.adapterLifecycleScopeProvider())
            .subscribe { (groupsWithUsers, theme) ->
                delegatesManager.setTheme(theme)
                // Each quadruple maps in order: group, member users, then the third flag to
                // hasNotifications and the fourth to hasMessages.
                var newData: List<GroupListComponent> = groupsWithUsers.map {
                    GroupListComponent.Group(
                        it.first,
                        it.second,
                        it.third,
                        it.fourth,
                        myUserId
                    )
                }
                // The info row is appended only when there is at least one group: zero groups
                // gives an empty list, and three groups give four rows.
                if (includeLearnAbout && newData.isNotEmpty()) {
                    newData = newData + GroupListComponent.LearnAboutGroups()
                }
                data = newData
                notifyDataSetChanged()
            }
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(data, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(data, position, holder)
        // Captured at bind time, so a tap reports the component this holder was last bound to.
        val itemAtPosition = data[position]
        holder.itemView.setOnClickListener {
            clickListener(itemAtPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount() = data.size

    override fun dividerDescriptor(position: Int): DividerDescriptor? {
        return data[position].dividerDescriptor
    }
}
