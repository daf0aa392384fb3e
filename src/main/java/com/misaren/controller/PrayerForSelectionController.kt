/*
 * Lets the user choose who a prayer is for (chosen group members, everyone, or no one) and reports
 * the choice to the target controller on back. Group members loaded from the database are combined
 * with a click relay. Each emission rebuilds a list of header, selection and separator components
 * from the current prayerFor and prayerForUsers and publishes it to a relay that the adapter
 * reads. The adapter's click listener changes those two arguments and fires the click relay, and
 * handleBack passes the final values to SelectPrayerForListener. The loading subscription starts
 * when a context is available and is disposed in onDestroy.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.adapters.PrayerForAdapter
import com.misaren.adapters.PrayerForComponent
import com.misaren.datamodel.Group
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.User
import com.misaren.db.GroupUserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerPrayerForSelectionBinding
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.getListAsSingle
import com.misaren.util.ControllerArg
import com.misaren.util.DividerDescriptor
import com.misaren.util.DividerPosition
import com.misaren.util.DividerType
import com.misaren.util.EnumArgSerializer
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.ParcelableArrayListArgSerializer
import com.misaren.util.Theme
import com.misaren.util.ThemeableDividerItemDecoration
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

class PrayerForSelectionController : BaseInjectedController<ControllerPrayerForSelectionBinding>() {
    companion object {
        /**
         * The target must be both a Controller and a SelectPrayerForListener so handleBack can
         * cast it and report back. The incoming users are copied into a mutable list before being
         * stored.
         */
        fun <T> instance(target: T, group: Group, prayerFor: PrayerFor, prayerForUsers: List<User>)
                where T : Controller, T : SelectPrayerForListener =
                PrayerForSelectionController().apply {
                    this.group = group
                    this.prayerFor = prayerFor
                    this.prayerForUsers = prayerForUsers.toMutableList()
                    targetController = target
                }
    }

    private var prayerForAdapter: PrayerForAdapter? = null

    private val prayerForComponents = BehaviorRelay.createDefault<List<PrayerForComponent>>(listOf())
    /**
     * Starts with a value so combineLatest can emit as soon as the users arrive. Each later accept
     * re-emits the last user list, so a click rebuilds the rows without querying the database
     * again.
     */
    private val clickRelay = BehaviorRelay.createDefault(Unit)
    private val db: StorIOSQLite by inject { db }

    private var group: Group by ControllerArg(ObjectArgSerializer(Group::class.java))
    private var prayerFor: PrayerFor by ControllerArg(EnumArgSerializer { tag -> PrayerFor.valueOf(tag) })
    private var prayerForUsers: List<User> by ControllerArg(ParcelableArrayListArgSerializer())

    // Relays
    private val groupUsers = BehaviorRelay.createDefault<List<User>>(listOf())

    private var usersDisposable: Disposable? = null

    override val layoutResId: Int
        get() = R.layout.controller_prayer_for_selection

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.DarkGreen(true)

        // Disposing any earlier subscription first keeps only one live query if a context becomes
        // available again.
        usersDisposable?.dispose()
        usersDisposable = Observable.combineLatest(
            db.getListAsSingle(User::class.java, GroupUserTable.userQuery(group._id, group.id)).toObservable(),
            clickRelay,
            BiFunction<List<User>, Unit, List<User>> { users, _ -> users }
        ).subscribe { users ->
            groupUsers.current = users

            val components = mutableListOf<PrayerForComponent>()

            // The member header, member rows and separator appear only when the group has users.
            // "OTHER OPTIONS" with ALL and NONE is always added.
            if (users.isNotEmpty()) {
                components += PrayerForComponent.Header("CHOOSE WHICH MEMBER THIS PRAYER IS FOR")
                // Every row except the last gets a bottom divider. With three users, indices 0 and
                // 1 get dividers and index 2 does not, because the Separator follows it.
                users.forEachIndexed { index, user ->
                    val dividerDescriptor: DividerDescriptor? =
                        if (index < (users.size - 1)) DividerDescriptor(
                            DividerPosition.BOTTOM,
                            DividerType.BOTH_MARGIN
                        ) else null
                    // A row is marked selected by matching email against the stored users, not by
                    // object equality.
                    val isSelected = prayerForUsers.contains { it.email == user.email }

                    components += PrayerForComponent.Selection(PrayerFor.SOME, user, isSelected, dividerDescriptor)
                }

                components += PrayerForComponent.Separator()
            }

            components += PrayerForComponent.Header("OTHER OPTIONS")
            components += PrayerForComponent.Selection(
                PrayerFor.ALL,
                null,
                (prayerFor == PrayerFor.ALL),
                DividerDescriptor(
                    DividerPosition.BOTTOM,
                    DividerType.BOTH_MARGIN
                )
            )
            components += PrayerForComponent.Selection(PrayerFor.NONE, null, (prayerFor == PrayerFor.NONE), null)

            prayerForComponents.current = components
        }

        // The adapter is built here, before any view exists, and reads components from the relay.
        // onViewCreated returns without setting up the list if it is null.
        prayerForAdapter = PrayerForAdapter(theme, prayerForComponents, this)
    }

    override fun onViewCreated(view: View, views: ControllerPrayerForSelectionBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)
        prayerForAdapter?.apply {
            clickListener = {
                if (it is PrayerForComponent.Selection) {
                    // Picking ALL or NONE clears the chosen users. Picking a member row (SOME)
                    // adds that user if absent and removes them if present.
                    prayerFor = it.prayerFor

                    if (prayerFor == PrayerFor.SOME) {
                        prayerForUsers = if (prayerForUsers.contains(it.user)) {
                            (prayerForUsers - it.user!!).toMutableList()
                        } else {
                            (prayerForUsers + it.user!!).toMutableList()
                        }
                    } else {
                        prayerForUsers = ArrayList()
                    }

                    // Fires the combined stream so the rows are rebuilt with the new selection
                    // state.
                    clickRelay.accept(Unit)
                }
            }

            views.recyclerView.apply {
                setHasFixedSize(true)
                layoutManager =
                    NoAutoMeasureLinearLayoutManager(activity)
                addItemDecoration(
                    ThemeableDividerItemDecoration(
                        context,
                        theme.current
                    )
                )

                adapter = prayerForAdapter
            }
        } ?: return
    }

    /**
     * Stops the user query so its callback no longer writes into the relays once the controller is
     * destroyed.
     */
    override fun onDestroy() {
        usersDisposable?.dispose()
        usersDisposable = null
        super.onDestroy()
    }

    override fun handleBack(): Boolean {
        // SOME with no users is reported as NONE, so the listener never receives SOME together
        // with an empty list.
        if (prayerFor == PrayerFor.SOME && prayerForUsers.isEmpty()) {
            prayerFor = PrayerFor.NONE
        }

        (targetController as? SelectPrayerForListener)?.onPrayerForSelected(prayerFor, prayerForUsers)
        // Returning false leaves the back press unhandled here, so the default back behaviour
        // still happens after the listener is called.
        return false
    }
}
