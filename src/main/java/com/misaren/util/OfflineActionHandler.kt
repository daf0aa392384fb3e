/*
 * Sends changes recorded offline as rows in the offline action table to the server, once the
 * device is connected and no payload fetch is running. startService watches the table, and each
 * time a new action appears it groups the pending actions by object and by class. It then hands
 * each object's actions to a prayer, group or notification handler. Those handlers delete stale or
 * superseded actions and send the rest through performAction or performActionSet, in a fixed order
 * built by chaining completion callbacks. A call's actions are deleted on success and on any error
 * except an ApiException with status code 0. inFlightActionIds keeps the same action from being
 * sent twice across passes.
 */
package com.misaren.util

import android.content.Context
import com.misaren.datamodel.ExternalDbModel
import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.Notification
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionClass
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.FeedTable
import com.misaren.db.GroupTable
import com.misaren.db.NotificationTable
import com.misaren.db.OfflineActionTable
import com.misaren.db.PrayerTable
import com.misaren.db.UserTable
import com.misaren.extensions.CombineTriple
import com.misaren.extensions.Quadruple
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.deleteListBlocking
import com.misaren.extensions.getBlocking
import com.misaren.extensions.current
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putBlocking
import com.misaren.extensions.subscribeIgnoringErrors
import com.misaren.networking.ConnectivityHandler
import com.misaren.networking.NetworkService
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Date

class OfflineActionHandler(private val context: Context,
                                    private val connectivityHandler: ConnectivityHandler,
                                    val db: StorIOSQLite,
                                    private val networkService: NetworkService) {

    /**
     * Set by the first startService call, so later calls do not open a second subscription.
     */
    private var serviceStarted = false

    /**
     * Local ids of actions already handed to a network call in this process; both performAction
     * and performActionSet check it before sending.
     */
    private val inFlightActionIds = arrayListOf<Long>()

    /**
     * Latest full snapshot of the action table, updated on every database emission, including ones
     * the scan below filters out. It is used to tell whether an in-flight action is already gone
     * and to find prayer actions tied to a group.
     */
    private var allActions = listOf<OfflineAction>()

    fun startService() {
        if (!serviceStarted) {
            serviceStarted = true

            // Passes a list on only when it holds an action missing from the previous list, so
            // deletions after finished calls do not start a new pass. Example: after [a, b], the
            // list [a] is dropped while [a, b, c] passes. The seed pair carries false, so scan's
            // first emission is always filtered out.
            val actions = db.getListAsFlowable(OfflineAction::class.java, OfflineActionTable.ALL_QUERY)
                .doOnNext {
                    allActions = it
                }
                .scan(Pair(listOf<OfflineAction>(), false), { oldList, newList ->
                    Pair(newList, !oldList.first.containsAll(newList))
                })
                .filter { it.second }
                .map { it.first }
                .toObservable()

            // combineLatest re-emits the last passing action list whenever connectivity or the
            // fetching flag changes, so a pass can run on a list whose actions were already sent.
            // Passes run only while connected and not fetching.
            Observable.combineLatest(connectivityHandler.isNetworkConnected, networkService.isFetchingPayload, actions, CombineTriple())
                .filter { it.first && !it.second }
                .subscribeOn(Schedulers.io())
                .subscribe {
                    handleOfflineActions(it.third)
                }
        }
    }

    private fun needsPayloadFetch(): Boolean {
        // Five minutes is 300,000 ms; a missing last fetch time also counts as needing a fetch.
        val fiveMinsAgo = Date(System.currentTimeMillis() - 1000 * 60 * 5)
        return networkService.lastPayloadFetch?.before(fiveMinsAgo) ?: true
    }

    private fun handleOfflineActions(actions: List<OfflineAction>) {
        if (actions.isEmpty()) {
            return
        }

        // The actions are left in the table and this pass ends; they are processed on a later pass
        // once a fetch is recent.
        if (needsPayloadFetch() && !networkService.isFetchingPayload.current) {
            networkService.fetchPayload().subscribeIgnoringErrors()
            return
        }

        val actionsByObject = mutableMapOf<Pair<OfflineActionClass, Long>, MutableList<OfflineAction>>()

        for (action in actions) {
            // Actions are grouped by class and local id, else remote id, since a prayer and a group
            // can have the same local id. Actions of a class with neither id all share the key -1.
            val id = action.objectLocalId ?: action.objectRemoteId ?: -1
            actionsByObject.getOrPut(action.objectClass() to id, { mutableListOf() }).add(action)
        }

        // Each class maps to its objects' action lists, and every list holds at least one action,
        // as built above.
        val actionsByClass = mutableMapOf<OfflineActionClass, MutableList<List<OfflineAction>>>()

        for (objectActions in actionsByObject.values) {
            val oac = objectActions.first().objectClass()

            actionsByClass.getOrPut(oac, { mutableListOf() }).add(objectActions)
        }

        for (e in actionsByClass.entries) {
            // Objects are ordered by their earliest action date, and only the prayer branch uses
            // this order. Example: prayer A with actions at 10:02 and 10:00 goes before prayer B
            // with one action at 10:01.
            val objectActionsByType = e.value.sortedBy { it.sortedBy { it.date }.first().date }

            when (e.key) {
                OfflineActionClass.PRAYER -> {
                    // Prayers are chained: each prayer's handler starts the next one from the end
                    // of its own steps, so prayers do not run side by side.
                    handlePrayerActions(objectActionsByType[0], objectActionsByType.subList(1, objectActionsByType.size))
                }

                OfflineActionClass.GROUP -> {
                    // Groups are handled one after another in map order without chaining, so their
                    // network calls can overlap.
                    for (objectActions in e.value) {
                        handleGroupActions(objectActions)
                    }
                }

                OfflineActionClass.NOTIFICATION -> {
                    // Each notification is handled on its own, with no ordering between
                    // notifications.
                    for (objectActions in e.value) {
                        handleNotificationActions(objectActions)
                    }
                }

                else -> {
                    // Do nothing
                }
            }
        }
    }

    // Splits the actions by prayer, keyed as in handleOfflineActions, and runs one prayer after another.
    private fun handlePrayerActionsByPrayer(actions: List<OfflineAction>) {
        // groupBy keeps the order in which each prayer's first action appears in the filtered
        // list.
        val prayerGroups = actions.groupBy { it.objectLocalId ?: it.objectRemoteId ?: -1 }.values.toList()
        if (prayerGroups.isNotEmpty()) {
            handlePrayerActions(prayerGroups.first(), prayerGroups.drop(1))
        }
    }

    /**
     * allActions holds one prayer's actions; remainingPrayerGroups are the prayers that
     * otherPrayersAction starts, in order, after this one.
     */
    private fun handlePrayerActions(allActions: List<OfflineAction>, remainingPrayerGroups: List<List<OfflineAction>>) {
        if (allActions.isEmpty()) {
            return
        }

        // All actions in the list share the same id key, so the first action's ids identify the
        // prayer.
        var prayer = db.getBlocking(Prayer::class.java, PrayerTable.eitherIdQuery(allActions.first().objectLocalId, allActions.first().objectRemoteId))

        var actions = allActions
        if (prayer != null) {
            actions = arrayListOf()
            for (a in allActions) {
                // Actions strictly older than the prayer's last update are deleted as already
                // covered, while an action at the same instant is kept. Example: an updatedAt of
                // 10:05 deletes an action from 10:00 but keeps one from 10:05. Without a stored
                // prayer, every action is kept.
                if (prayer!!.updatedAt.after(a.date)) {
                    db.deleteBlocking(a)
                } else {
                    actions.add(a)
                }
            }
        }

        // If prayer needs to be deleted, no need to perform other actions
        val deletionAction = actions.firstOrNull { it.action == OfflineActionType.PRAYER_DELETED || it.action == OfflineActionType.PRAYER_REMOVE_SHARED }
        if (deletionAction != null) {
            // This uses allActions, so stale actions deleted above are passed again. minus removes
            // one occurrence of the deletion action, which stays in the table until its own call
            // ends.
            db.deleteListBlocking(allActions.minus(deletionAction))
            performAction(deletionAction, prayer)
            return
        }

        // Newest first, so each firstOrNull below picks the latest action of its type.
        val sortedActions = actions.sortedByDescending { it.date }

        val rootSingleAction = sortedActions.firstOrNull { it.action == OfflineActionType.PRAYER_CREATED }
        // Only the newest update is sent and older ones are deleted unsent, since updatePrayer
        // sends the prayer's stored fields rather than data from the action.
        val updatedAction = sortedActions.filter { it.action == OfflineActionType.PRAYER_UPDATED }.firstOrNull()
        for (a in sortedActions.filter { it.action == OfflineActionType.PRAYER_UPDATED }) {
            if (a != updatedAction) {
                db.deleteBlocking(a)
            }
        }

        // Only the newest active or answered change is sent, because it sets the final status;
        // older ones are deleted.
        val statusAction = sortedActions.filter { it.action == OfflineActionType.PRAYER_ACTIVE || it.action == OfflineActionType.PRAYER_ANSWERED }.firstOrNull()
        for (a in sortedActions.filter { it.action == OfflineActionType.PRAYER_ACTIVE || it.action == OfflineActionType.PRAYER_ANSWERED }) {
            if (a != statusAction) {
                db.deleteBlocking(a)
            }
        }

        val shareActions = sortedActions.filter { it.action == OfflineActionType.PRAYER_SHARED }.toMutableList()
        val unshareUserActions = sortedActions.filter { it.action == OfflineActionType.PRAYER_UNSHARED_WITH_USER }.toMutableList()
        val unshareAllAction = sortedActions.filter { it.action == OfflineActionType.PRAYER_UNSHARED_WITH_ALL }.firstOrNull()

        for (a in sortedActions.filter { it.action == OfflineActionType.PRAYER_UNSHARED_WITH_ALL }) {
            if (a != unshareAllAction) {
                db.deleteBlocking(a)
            }
        }

        if (unshareAllAction != null) {
            // Shares and per-user unshares older than the unshare-with-all are deleted as
            // superseded. The lists are walked backwards so that removeAt does not shift entries
            // still to be visited.
            for (i in shareActions.size - 1 downTo 0) {
                val a = shareActions[i]

                if (a.date.before(unshareAllAction.date)) {
                    shareActions.removeAt(i)
                    db.deleteBlocking(a)
                }
            }

            for (i in unshareUserActions.size - 1 downTo 0) {
                val a = unshareUserActions[i]

                if (a.date.before(unshareAllAction.date)) {
                    unshareUserActions.removeAt(i)
                    db.deleteBlocking(a)
                }
            }
        }


        // When a per-user unshare is newer than a share that names the same user, the user is
        // removed from the share's comma-separated list and the trimmed share is saved. Example: a
        // share of "3,7,9" at 10:00 and an unshare of "7" at 10:01 leave the share as "3,9"; the
        // unshare itself is still sent. Both actions must carry associatedString.
        for (a in unshareUserActions) {
            for (b in shareActions) {
                if (a.date.after(b.date) && b.associatedString!!.split(",").toMutableList().contains(a.associatedString!!)) {
                    val users = b.associatedString!!.split(",").toMutableList()
                    users.remove(a.associatedString!!)
                    b.associatedString = users.joinToString(",")
                    db.putBlocking(b)
                }
            }
        }

        // Starts the next prayer's handler; it is called at the end of this prayer's chain.
        val otherPrayersAction = {
            if (remainingPrayerGroups.isNotEmpty()) {
                handlePrayerActions(remainingPrayerGroups.first(), remainingPrayerGroups.subList(1, remainingPrayerGroups.size))
            }
        }

        // The shares go out as one call, followed by each per-user unshare; none of them waits for
        // another. The next prayer starts as soon as these calls are sent, not when they finish.
        val shareUnshareActions = {
            performActionSet(shareActions, prayer)
            for (a in unshareUserActions) {
                performAction(a, prayer)
            }

            otherPrayersAction()
        }

        // The status change is sent without waiting. When an unshare-with-all exists, the shares
        // and per-user unshares that survived, all newer than it, wait for its call to finish.
        val statusUnshareActions = {
            if (statusAction != null) {
                performAction(statusAction, prayer)
            }
            if (unshareAllAction != null) {
                performAction(unshareAllAction, prayer, shareUnshareActions)
            } else {
                shareUnshareActions()
            }
        }

        if (rootSingleAction != null) {
            // If update isn't also created, it can be cancelled since it'll be covered by the rootAction
            if (updatedAction != null) {
                db.deleteBlocking(updatedAction)
            }

            // The closure assigns the captured var prayer, so the later steps use the row as
            // re-read after the create call; the status and share helpers need its remote id.
            performAction(rootSingleAction, prayer, {
                prayer = db.getBlocking(Prayer::class.java, PrayerTable.eitherIdQuery(allActions.first().objectLocalId, allActions.first().objectRemoteId))

                statusUnshareActions()
            })
        } else if (updatedAction != null) {
            // An update without a create still holds back the later steps until its call finishes.
            performAction(updatedAction, prayer, {
                statusUnshareActions()
            })
        } else {
            statusUnshareActions()
        }
    }

    /**
     * Follows the same staleness and deletion rules as handlePrayerActions, but each group is
     * handled on its own and not chained to other groups.
     */
    private fun handleGroupActions(allActions: List<OfflineAction>) {
        if (allActions.isEmpty()) {
            return
        }

        var group = db.getBlocking(Group::class.java, GroupTable.eitherIdQuery(allActions.first().objectLocalId, allActions.first().objectRemoteId))

        var actions = allActions
        if (group != null) {
            actions = arrayListOf()
            for (a in allActions) {
                if (group!!.updatedAt.after(a.date)) {
                    db.deleteBlocking(a)
                } else {
                    actions.add(a)
                }
            }
        }

        // If group needs to be deleted, no need to perform other actions
        val deletionAction = actions.firstOrNull { it.action == OfflineActionType.GROUP_DELETED || it.action == OfflineActionType.GROUP_LEFT }
        if (deletionAction != null) {
            db.deleteListBlocking(allActions.minus(deletionAction))
            performAction(deletionAction, group)
            return
        }

        val sortedActions = actions.sortedByDescending { it.date }

        val rootSingleAction = sortedActions.firstOrNull { it.action == OfflineActionType.GROUP_CREATED }
        // Only the newest update is sent, since updateGroup sends the stored group rather than
        // data from the action.
        val updatedAction = sortedActions.filter { it.action == OfflineActionType.GROUP_UPDATED }.firstOrNull()
        for (a in sortedActions.filter { it.action == OfflineActionType.GROUP_UPDATED }) {
            if (a != updatedAction) {
                db.deleteBlocking(a)
            }
        }

        val userActions = sortedActions.filter { it.action == OfflineActionType.GROUP_USERS_ADDED }.toMutableList()
        val userRemoveActions = sortedActions.filter { it.action == OfflineActionType.GROUP_USER_REMOVED }.toMutableList()
        // Only the newest ownership transfer is sent on this pass.
        val transferAction = sortedActions.firstOrNull { it.action == OfflineActionType.GROUP_OWNERSHIP_TRANSFERRED }

        // The transfer runs only after the add-users call finishes, or at once when no add action
        // is left to send.
        val transferAdminAction = {
            if (transferAction != null) {
                performAction(transferAction, group)
            }
        }

        // Removals are sent right away, without waiting for the adds or the transfer.
        val addUserActions = {
            performActionSet(userActions, group, transferAdminAction)
            for (a in userRemoveActions) {
                performAction(a, group)
            }
        }

        if (rootSingleAction != null) {
            // If update isn't also created, it can be cancelled since it'll be covered by the rootAction
            if (updatedAction != null) {
                db.deleteBlocking(updatedAction)
            }
            performAction(rootSingleAction, group, {
                // Re-read so the steps chained after the create use the group as stored after the
                // create call.
                group = db.getBlocking(Group::class.java, GroupTable.eitherIdQuery(allActions.first().objectLocalId, allActions.first().objectRemoteId))
                addUserActions()
            })
        } else if (updatedAction != null) {
            performAction(updatedAction, group, {
                addUserActions()
            })
        } else {
            addUserActions()
        }
    }

    private fun handleNotificationActions(actions: List<OfflineAction>) {
        // Only the first action in the list is sent; other actions for the same notification stay
        // in the table for later passes.
        val action = actions.firstOrNull()

        if (action != null) {
            val notification = db.getBlocking(Notification::class.java, NotificationTable.eitherIdQuery(action.objectLocalId, action.objectRemoteId))
            performAction(action, notification)
        }
    }

    /**
     * Dispatches one action by its type. The model is cast with as?, so a missing or mismatched
     * model reaches the helper as null. Helpers that make a call invoke completion once it
     * finishes, on success or error.
     */
    private fun performAction(action: OfflineAction, model: ExternalDbModel?, completion: (() -> Unit)? = null) {
        // A repeat of an action still in flight returns without invoking completion, so steps chained
        // after it do not run on this pass; one already sent and gone from the table lets them run.
        if (inFlightActionIds.contains(action._id)) {
            if (allActions.none { it._id == action._id }) completion?.invoke()
            return
        }

        // Ids are added here and in performActionSet and removed only when the action is kept for
        // a later pass. Sent or deleted ids stay listed, as a pass can replay a stale action list.
        inFlightActionIds.add(action._id!!)

        when (action.action) {
            OfflineActionType.PRAYER_CREATED -> {
                createPrayer(action, model as? Prayer, completion)
            }

            OfflineActionType.PRAYER_UPDATED -> {
                updatePrayer(action, model as? Prayer, completion)
            }

            OfflineActionType.PRAYER_ANSWERED -> {
                markPrayerAnswered(action, model as? Prayer, completion)
            }

            OfflineActionType.PRAYER_ACTIVE -> {
                markPrayerActive(action, model as? Prayer, completion)
            }

            OfflineActionType.PRAYER_DELETED -> {
                deletePrayer(action, completion)
            }

            OfflineActionType.PRAYER_UNSHARED_WITH_USER -> {
                unsharePrayerWithUser(action, model as? Prayer, completion)
            }

            OfflineActionType.PRAYER_UNSHARED_WITH_ALL -> {
                unsharePrayerWithAll(action, completion)
            }

            OfflineActionType.PRAYER_REMOVE_SHARED -> {
                removeSharedPrayer(action, completion)
            }

            OfflineActionType.GROUP_CREATED -> {
                createGroup(action, model as? Group, completion)
            }

            OfflineActionType.GROUP_UPDATED -> {
                updateGroup(action, model as? Group, completion)
            }

            OfflineActionType.GROUP_DELETED -> {
                deleteGroup(action, completion)
            }

            OfflineActionType.GROUP_LEFT -> {
                leaveGroup(action, completion)
            }

            OfflineActionType.GROUP_OWNERSHIP_TRANSFERRED -> {
                transferGroupOwnership(action, model as? Group, completion)
            }

            OfflineActionType.GROUP_USER_REMOVED -> {
                removeGroupUser(action, model as? Group, completion)
            }

            OfflineActionType.NOTIFICATION_NOT_NEW -> {
                markNotificationsNotNew(action, completion)
            }

            OfflineActionType.NOTIFICATION_VIEWED -> {
                markNotificationViewed(action, model as? Notification, completion)
            }

            else -> {
                // An action type with no branch here throws, ending this pass.
                throw RuntimeException("Invalid action: ${action}")
            }
        }
    }

    /**
     * Sends several actions of one type as a single call. The type is read from the first action,
     * so callers pass lists of one type only. Actions already in flight are skipped, and when none
     * are left, completion runs at once so chained steps are not held up.
     */
    private fun performActionSet(actions: List<OfflineAction>, model: ExternalDbModel?, completion: (() -> Unit)? = null) {
        val finalActions = actions.filter { !inFlightActionIds.contains(it._id) }

        if (finalActions.isNotEmpty()) {
            for (a in finalActions) {
                inFlightActionIds.add(a._id!!)
            }
        } else {
            completion?.invoke()
            return
        }

        when (finalActions.first().action) {
            OfflineActionType.PRAYER_SHARED -> {
                sharePrayer(finalActions, model as? Prayer, completion)
            }

            OfflineActionType.GROUP_USERS_ADDED -> {
                addGroupUsers(finalActions, model as? Group, completion)
            }

            else -> {
                throw RuntimeException("Invalid actions: ${finalActions}")
            }
        }
    }

    private fun createPrayer(action: OfflineAction, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer != null) {
            var group: Group? = null
            val associatedGroupId = action.associatedIdentifier
            // A group is looked up only for group prayers and a feed only for feed prayers, each
            // by the action's associatedIdentifier.
            if (prayer.type == PrayerType.GROUP && associatedGroupId != null) {
                group = db.getBlocking(Group::class.java, GroupTable.idQuery(associatedGroupId.toLong()))
            }

            var feed: Feed? = null
            if (prayer.type == PrayerType.FEED) {
                val associatedFeedId = action.associatedIdentifier
                if (associatedFeedId != null) {
                    feed = db.getBlocking(Feed::class.java, FeedTable.idQuery(associatedFeedId.toLong()))
                }
            }

            // The group hasn't been created on the server yet
            if (group != null && group.id == null) {
                // Releasing the id and invoking completion lets the rest of the chain run while
                // this create waits. createGroup, updateGroup and addGroupUsers rerun the prayer
                // actions tied to the group after their calls succeed.
                inFlightActionIds.remove(action._id)
                completion?.invoke()
                return
            }

            subscribeToNetworkCall(networkService.createPrayer(prayer, group, feed), action, completion)
        } else {
            // A null error releases the action and keeps it in the table for a later pass;
            // completion still runs, so the chain goes on.
            handleNetworkError(null, action)
            completion?.invoke()
        }
    }

    private fun updatePrayer(action: OfflineAction, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer?.id != null) {
            val prayerForLocalIds = prayer.prayerForLocalIds ?: listOf()
            val prayerForIds = prayer.prayerForIds ?: listOf()
            // Users named in prayerFor are loaded by local or remote id, with absent id lists
            // counted as empty, and the update sends the prayer's stored fields along with those
            // users.
            val call = db.getListAsSingle(User::class.java, UserTable.eitherIdsQuery(prayerForLocalIds, prayerForIds))
                    .flatMap {
                        networkService.updatePrayer(prayer, prayer.title, prayer.description, prayer.images, prayer.prayerFor, it)
                    }

            subscribeToNetworkCall(call, action, completion)
        } else {
            handleNetworkError(null, action)
            completion?.invoke()
        }
    }

    private fun markPrayerAnswered(action: OfflineAction, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer?.id != null) {
            subscribeToNetworkCall(networkService.markPrayerAnswered(prayer), action, completion)
        } else {
            // Without a remote id the action is released for a later pass, and completion is not
            // invoked.
            handleNetworkError(null, action)
        }
    }

    private fun markPrayerActive(action: OfflineAction, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer?.id != null) {
            subscribeToNetworkCall(networkService.markPrayerActive(prayer), action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun deletePrayer(action: OfflineAction, completion: (() -> Unit)?) {
        // For feed prayers, associatedIdentifier and associatedString hold the feed's local and
        // remote ids; otherwise they hold the group's. When present, associatedString is parsed as
        // a Long.
        val (groupLocalId, groupRemoteId, feedLocalId, feedRemoteId) = if (action.associatedObjectType == ObjectType.FEED) {
            Quadruple(null, null, action.associatedIdentifier, action.associatedString?.toLong())
        } else {
            Quadruple(action.associatedIdentifier, action.associatedString?.toLong(), null, null)
        }

        subscribeToNetworkCall(networkService.deletePrayer(action.objectLocalId, action.objectRemoteId, groupLocalId, groupRemoteId, feedLocalId, feedRemoteId), action, completion)
    }

    private fun sharePrayer(actions: List<OfflineAction>, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer?.id != null) {
            // Example: shares carrying "3,9" and "12" send users 3, 9 and 12. Empty lists, such as
            // one emptied by the per-user unshare trimming, are skipped.
            val userIds = actions.filter { !it.associatedString.isNullOrEmpty() }.fold(arrayListOf<String>()) { acc, action -> acc.addAll(action.associatedString!!.split(",")); acc }

            if (userIds.isNotEmpty()) {
                subscribeToNetworkCall(networkService.sharePrayer(prayer, userIds), actions, completion)
            } else {
                // With no users left to share, the actions are deleted as done without a call, and
                // completion is not invoked.
                handleNetworkSuccess(actions)
            }
        } else {
            handleNetworkError(null, actions)
        }
    }

    private fun unsharePrayerWithUser(action: OfflineAction, prayer: Prayer?, completion: (() -> Unit)?) {
        if (prayer?.id != null) {
            subscribeToNetworkCall(networkService.unsharePrayerWithUser(prayer, action.associatedString!!), action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun unsharePrayerWithAll(action: OfflineAction, completion: (() -> Unit)?) {
        subscribeToNetworkCall(networkService.unsharePrayerWithEveryone(action.objectLocalId, action.objectRemoteId), action, completion)
    }

    private fun removeSharedPrayer(action: OfflineAction, completion: (() -> Unit)?) {
        // Requires the prayer's remote id on the action.
        subscribeToNetworkCall(networkService.removeSharedPrayer(action.objectRemoteId!!), action, completion)
    }

    private fun createGroup(action: OfflineAction, group: Group?, completion: (() -> Unit)?) {
        if (group != null) {
            val single = networkService.createGroup(group).doOnSuccess {
                // Perform any prayer actions for the group
                handlePrayerActionsByPrayer(allActions.filter {
                    // doOnSuccess runs before the subscriber deletes the group action. It picks
                    // prayer actions tied to this group from the last table snapshot by local id
                    // or remote id string, such as creates that createPrayer put off.
                    it.objectClass() == OfflineActionClass.PRAYER && (it.associatedIdentifier == group._id || it.associatedString == group.id.toString())
                })
            }

            subscribeToNetworkCall(single, action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun updateGroup(action: OfflineAction, group: Group?, completion: (() -> Unit)?) {
        if (group?.id != null) {
            val single = networkService.updateGroupName(group).doOnSuccess {
                // Perform any prayer actions for the group
                handlePrayerActionsByPrayer(allActions.filter {
                    it.objectClass() == OfflineActionClass.PRAYER && (it.associatedIdentifier == group._id || it.associatedString == group.id.toString())
                })
            }

            subscribeToNetworkCall(single, action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun deleteGroup(action: OfflineAction, completion: (() -> Unit)?) {
        subscribeToNetworkCall(networkService.deleteGroup(action.objectLocalId, action.objectRemoteId), action, completion)
    }

    private fun leaveGroup(action: OfflineAction, completion: (() -> Unit)?) {
        subscribeToNetworkCall(networkService.removeCurrentUserFromGroup(action.objectLocalId, action.objectRemoteId), action, completion)
    }

    private fun transferGroupOwnership(action: OfflineAction, group: Group?, completion: (() -> Unit)?) {
        val associatedUserId = action.associatedIdentifier
        val associatedUserRemoteId = action.associatedString?.toLong()
        // The new owner is looked up by local or remote id, and both the group and the user need a
        // remote id before anything is sent.
        val associatedUser = db.getBlocking(User::class.java, UserTable.eitherIdQuery(associatedUserId, associatedUserRemoteId))

        if (group?.id != null && associatedUser?.id != null) {
            subscribeToNetworkCall(networkService.transferGroupOwnership(group, associatedUser._id, associatedUser.id), action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun addGroupUsers(actions: List<OfflineAction>, group: Group?, completion: (() -> Unit)?) {
        if (group?.id != null) {
            // The user ids are flattened in the same way as in sharePrayer.
            val userIds = actions.filter { !it.associatedString.isNullOrEmpty() }.fold(arrayListOf<String>()) { acc, action -> acc.addAll(action.associatedString!!.split(",")); acc }

            val single = networkService.addUsersToGroup(group, userIds).doOnSuccess {
                // Perform any prayer actions for the group
                handlePrayerActionsByPrayer(allActions.filter {
                    it.objectClass() == OfflineActionClass.PRAYER && (it.associatedIdentifier == group._id || it.associatedString == group.id.toString())
                })
            }

            subscribeToNetworkCall(single, actions, completion)
        } else {
            handleNetworkError(null, actions)
        }
    }

    private fun removeGroupUser(action: OfflineAction, group: Group?, completion: (() -> Unit)?) {
        if (group?.id != null) {
            val associatedUserId = action.associatedIdentifier
            val associatedUserRemoteId = action.associatedString?.toLong()

            subscribeToNetworkCall(networkService.removeUserFromGroup(associatedUserId, associatedUserRemoteId, null, group), action, completion)
        } else {
            handleNetworkError(null, action)
        }
    }

    private fun markNotificationsNotNew(action: OfflineAction, completion: (() -> Unit)?) {
        subscribeToNetworkCall(networkService.markAllNotificationsNotNew(false), action, completion)
    }

    private fun markNotificationViewed(action: OfflineAction, notification: Notification?, completion: (() -> Unit)?) {
        if (notification != null) {
            // Unlike the prayer and group helpers, there is no remote id check; the stored
            // notification's id is sent as is.
            subscribeToNetworkCall(networkService.markNotificationsViewed(listOf(notification.id)), action, completion)
        } else {
            // A missing notification counts as an error other than status 0, so the action is
            // deleted and its id stays in inFlightActionIds.
            handleNetworkError(RuntimeException("Non-existent notification"), action)
        }
    }

    private fun subscribeToNetworkCall(observable: Single<*>, action: OfflineAction, completion: (() -> Unit)?) {
        subscribeToNetworkCall(observable, listOf(action), completion)
    }

    private fun subscribeToNetworkCall(observable: Single<*>, actions: List<OfflineAction>, completion: (() -> Unit)?) {
        // doFinally runs completion after the subscriber's success or error handler, so the
        // actions are already deleted or kept when the chained steps start. It also runs on
        // disposal.
        observable.doFinally {
            completion?.invoke()
        }.subscribe({
            handleNetworkSuccess(actions)
        }, {
            handleNetworkError(it, actions)
        })
    }

    private fun handleNetworkSuccess(actions: List<OfflineAction>) {
        // Deleting the rows emits a new list, which the scan in startService drops because it adds
        // nothing.
        db.deleteListBlocking(actions)
    }

    private fun handleNetworkError(throwable: Throwable?, action: OfflineAction) {
        handleNetworkError(throwable, listOf(action))
    }

    private fun handleNetworkError(throwable: Throwable?, actions: List<OfflineAction>) {
        // A null error means no call was made. In that case, and for status code 0, the ids are
        // released so that a later pass can resend the actions. For other errors the actions are
        // deleted but their ids stay in inFlightActionIds.
        if (throwable == null || throwable is ApiException && throwable.statusCode == 0) {
            inFlightActionIds.removeAll(actions.mapNotNull { it._id })
        }
        if (throwable is ApiException && throwable.statusCode == 0) {
            //Do nothing
        } else if (throwable != null) { // keep actions for API errors with status code 0, otherwise delete them
            db.deleteListBlocking(actions)
        }
    }
}
