/*
 * Builds a themed, live list of rows for choosing prayers and turns a tapped row into a selection
 * value. initRootQuery combines five database streams and groups their rows in
 * componentsWithValues. It hands the grouped data to the subclass's components builder and pushes
 * the result into the components relay on the main thread. The adapter, created once a context
 * exists, reads that relay. It reports taps through onComponentClicked, which maps each row to a
 * selection and passes it to the subclass's onSelection.
 */
package com.misaren.controller

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.misaren.adapters.SelectPrayerAdapter
import com.misaren.adapters.SelectPrayerComponent
import com.misaren.datamodel.ExternalDbModel
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Subscription
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.PrayerTable
import com.misaren.db.SubscriptionTable
import com.misaren.db.UserTable
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.RowSelectPrayerObjectBinding
import com.misaren.extensions.CombineQuintuple
import com.misaren.extensions.bindTo
import com.misaren.extensions.getListAsFlowable
import com.misaren.util.AccountManager
import com.misaren.util.DividerType
import com.misaren.util.NoAutoMeasureLinearLayoutManager
import com.misaren.util.ThemeableDividerItemDecoration
import com.misaren.util.placeholderList
import com.jakewharton.rxrelay2.BehaviorRelay
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class SelectPrayerController<Binding : ViewDataBinding> : BaseInjectedController<Binding>(),
  SelectPrayerListener {

  /**
   * Colours handed to the adapter; separatorColor also drives the list's divider decoration.
   */
  class ListTheme(
    val separatorColor: Int,
    val rowTextColor: Int,
    val headerTextColor: Int
  )

  /**
   * Starts with a placeholder list so the adapter has rows before the first query emits; each
   * later emission from initRootQuery replaces the value.
   */
  val components =
    BehaviorRelay.createDefault<List<SelectPrayerComponent>>(placeholderList())

  val accountManager: AccountManager by inject {
    this.accountManager
  }

  val db: StorIOSQLite by inject {
    this.db
  }

  /**
   * Stays null until onContextAvailable runs; onViewCreated attaches whatever is here, so the
   * context step must come first.
   */
  private var prayerAdapter: SelectPrayerAdapter? = null

  abstract val listTheme: ListTheme
  /**
   * When true, selections carry each model's local _id rather than its remote id (see modelId).
   */
  abstract val usesLocalIds: Boolean
  abstract val sectionBottomDividerType: DividerType?
  abstract val headerHeight: Int
  abstract val showRowDetails: Boolean

  abstract fun components(
    prayers: List<Prayer>,
    myPrayers: List<Prayer>,
    receivedPrayers: List<Pair<User, List<Prayer>>>,
    groupUsers: List<Triple<Group, List<User>, List<Prayer>>>,
    feedPrayers: List<Pair<Feed, List<Prayer>>>,
    tags: List<String>
  ): List<SelectPrayerComponent>

  abstract fun recyclerView(binding: Binding): RecyclerView

  abstract fun onSelection(position: Int, selection: SelectPrayerSelection)

  open fun onBind(component: SelectPrayerComponent, views: RowSelectPrayerObjectBinding) {}

  /**
   * Nothing in this class calls this, so components keeps only the placeholder list until it runs.
   * The sort order is read once here, so a later settings change does not reorder an already
   * running query.
   */
  fun initRootQuery() {
    val listSortOrder = accountManager.settings?.prayerListSortOrder
    val prayersFlowable =
      db.getListAsFlowable(Prayer::class.java, PrayerTable.statusQueryWithoutGuided(PrayerStatus.ACTIVE,
        listSortOrder))
    val groupsFlowable = db.getListAsFlowable(Group::class.java, GroupTable.ALL_QUERY)
    val usersFlowable = db.getListAsFlowable(User::class.java, UserTable.ALL_QUERY)
    val groupUsersFlowable = db.getListAsFlowable(GroupUser::class.java, GroupUserTable.ALL_QUERY)

    // combineLatest waits until every source has emitted once, then re-emits with the latest list
    // from each whenever any of them changes.
    Flowable.combineLatest(
      prayersFlowable,
      groupsFlowable,
      // Feeds the current account is subscribed to
      db.getListAsFlowable(Subscription::class.java,
        SubscriptionTable.forUser(accountManager.accountId(), SubscriptionStatus.SUBSCRIBED)).flatMap { subscriptions ->
        db.getListAsFlowable(Feed::class.java,
          FeedTable.externalIdsQuery(subscriptions.map { it.feedId }))
      },
      usersFlowable,
      groupUsersFlowable,
      CombineQuintuple<List<Prayer>, List<Group>, List<Feed>, List<User>, List<GroupUser>>()
    )
      .map {
        val (prayers, groups, feeds, users, groupUsers) = it

        // Grouping runs on the thread the database streams emit on; only delivery to the relay is
        // moved to the main thread.
        componentsWithValues(prayers, groups, feeds, users, groupUsers)
      }
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDispose.autoDisposable<List<SelectPrayerComponent>>(scopeProvider))
      .bindTo(components)
  }

  /**
   * The adapter gets this controller as listener, plus the click and bind callbacks, so taps and
   * row binding come back here.
   */
  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)

    prayerAdapter =
      SelectPrayerAdapter(listTheme, components, this, showRowDetails, headerHeight, this::onComponentClicked, this::onBind)
  }

  override fun onViewCreated(view: View, binding: Binding, savedViewState: Bundle?) {
    super.onViewCreated(view, binding, savedViewState)

    recyclerView(binding).run {

      val layoutManager = NoAutoMeasureLinearLayoutManager(activity)

      // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
      // changes skip a relayout of the list itself.
      setHasFixedSize(true)

      setLayoutManager(layoutManager)
      addItemDecoration(ThemeableDividerItemDecoration(context, listTheme.separatorColor))

      adapter = prayerAdapter
    }
  }

  /**
   * If the target controller does not implement SelectPrayerListener the selection is dropped, but
   * this screen is popped either way.
   */
  override fun onPrayersSelected(selectedObjects: List<SelectPrayerSelection>) {
    (targetController as? SelectPrayerListener)?.onPrayersSelected(selectedObjects)

    router.popController(this)
  }

  private fun componentsWithValues(
    prayers: List<Prayer>,
    groups: List<Group>,
    feeds: List<Feed>,
    users: List<User>,
    groupUsers: List<GroupUser>
  ): List<SelectPrayerComponent> {
    // Example: prayers tagged [b, a] and [a] give [a, b].
    val tags = prayers.flatMap { it.tags }.distinct().sortedBy { it }

    val mine = prayers.filter { it.type == PrayerType.MINE }

    val allRequestsByUser = users.map { user -> Pair(
      user, prayers.filter { it.type == PrayerType.RECEIVED && it.ownerId == user.id })
    }
    // Users with no received active prayers are left out; with users A and B where only A owns
    // one, only A's pair remains.
    val prayerRequestsByUser = allRequestsByUser.filter {
      it.second.isNotEmpty()
    }

    // Membership is matched on remote ids only; a group with no members still appears, with an
    // empty user list.
    val groupUsersByGroup = groups.map { group ->
      val usersForThisGroup = groupUsers.filter { it.remoteGroupId == group.id }
        .map { it.remoteUserId }

      Pair(group, users.filter { usersForThisGroup.contains(it.id) })
    }
    val groupPrayersByGroup = groups.map { group -> Pair(
      group, prayers.filter { it.type == PrayerType.GROUP && it.ownerId == group.id })
    }
    // zip pairs by index, and both lists map the same groups in the same order, so each Triple
    // holds one group's members and prayers. Groups without prayers are kept, unlike users.
    val groupPrayersWithUsers = groupUsersByGroup.zip(groupPrayersByGroup) { a, b ->
      Triple(a.first, a.second, b.second)
    }

    // A feed prayer matches by either remote owner id or local owner id, so a link by either id is
    // enough.
    val feedPrayersByFeed = feeds.map { Pair(it, prayers.filter { prayer ->
      prayer.type == PrayerType.FEED
          && (prayer.ownerId == it.id || prayer.ownerLocalId == it._id)
    }) }

    return components(
      prayers, mine, prayerRequestsByUser, groupPrayersWithUsers, feedPrayersByFeed, tags
    )
  }

  /**
   * Any component kind not listed throws, so only these kinds may reach here through clicks.
   */
  fun selectionForComponent(component: SelectPrayerComponent): SelectPrayerSelection = when (component) {
    is SelectPrayerComponent.AnyPrayer -> component.context
    is SelectPrayerComponent.Tag -> SelectPrayerSelection.Tag(component.tag)
    is SelectPrayerComponent.Prayer -> SelectPrayerSelection.Prayer(modelId(component.prayer))
    is SelectPrayerComponent.UserPrayers -> SelectPrayerSelection.User(modelId(component.user))
    is SelectPrayerComponent.GroupUsers -> SelectPrayerSelection.Group(modelId(component.group))
    is SelectPrayerComponent.FeedPrayers -> SelectPrayerSelection.Feed(modelId(component.feed))
    is SelectPrayerComponent.AllPrayers -> SelectPrayerSelection.PrayerType(component.type)
    else -> throw RuntimeException("Invalid selection: $component")
  }

  fun onComponentClicked(position: Int, component: SelectPrayerComponent) =
    onSelection(position, selectionForComponent(component))

  /**
   * For a list of 3, positions 0 and 1 get BOTH_MARGIN and position 2 gets
   * sectionBottomDividerType, which may be null.
   */
  fun dividerType(position: Int, list: List<*>) =
    if (position < list.size - 1) DividerType.BOTH_MARGIN else sectionBottomDividerType

  /**
   * Throws NullPointerException if the chosen id is null.
   */
  private fun modelId(model: ExternalDbModel) =
    (if (usesLocalIds) model._id else model.id)!!
}
