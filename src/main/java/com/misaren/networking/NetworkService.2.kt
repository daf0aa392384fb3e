package com.misaren.networking

import com.misaren.datamodel.Feed
import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerFor
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.Reminder
import com.misaren.datamodel.RepeatType
import com.misaren.datamodel.User
import com.misaren.db.GroupTable
import com.misaren.db.GroupUserTable
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.db.UserTable
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.deleteBlocking
import com.misaren.extensions.deleteListBlocking
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.getListBlocking
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListBlocking
import com.misaren.util.AnalyticsManager
import com.misaren.util.ApiException
import com.misaren.util.UserExistingCache
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import io.reactivex.SingleSource
import java.text.SimpleDateFormat
import java.util.Date

class NetworkService(internal val db: StorIOSQLite,
                     private val analyticsManager: AnalyticsManager,
                     private val connectivityHandler: ConnectivityHandler,
                     private val userExistingCache : UserExistingCache,
                     private val iso8601DateFormat : ThreadLocal<SimpleDateFormat>,
                     private val retrofitService : RetrofitService) {
    /**
     * Save the list of groups to the database.
     */
    internal fun saveGroups(groups : List<Group>) {
        // Flattens to one (group, user) pair per membership, so a user in two groups appears
        // twice.
        val groupMetadataUsers = groups.flatMap { group ->
            (group.usersIfFromNetwork() ?: listOf()).map { user ->
                group to user
            }
        }
        val currentGroupUsers = groupMetadataUsers.map { (group, user) ->
            GroupUser(null,
                    group.id,
                    group._id,
                    user.id,
                    user._id,
                    user.addedAt,
                    user.addedById)
        }
        val matcher = groupUserMatcher

        // Delete old group users
        val oldGroupUsers = db.getListBlocking(GroupUser::class.java, GroupUserTable.ALL_QUERY)
        // Diff against every stored group user, not just these groups: a group whose users did not
        // come from the network adds nothing to the current set, so its stored links are deleted.
        val oldGroupUsersToRemove = oldGroupUsers.filterNot { oldGroupUser ->
            currentGroupUsers.contains(oldGroupUser, matcher)
        }
        // Rows present on both sides are left untouched. Only missing rows are inserted.
        val newGroupUsers = currentGroupUsers.filterNot { currentGroupUser ->
            oldGroupUsers.contains(currentGroupUser, matcher)
        }
        db.deleteListBlocking(oldGroupUsersToRemove)

        // Add new group users
        db.putListBlocking(newGroupUsers)
        // The same user may be written once per group it belongs to.
        db.putListBlocking(groupMetadataUsers.map { (_, groupMetadataUser) -> groupMetadataUser.toUser() })
        // Link each owner to the local id of its user
        for (group in groups){
            // Owner local id becomes null when the owner is not among the network users. It is set
            // before the groups are saved so the stored rows carry it.
            group.owner.localId = group.usersIfFromNetwork()?.find { groupMetadataUser -> groupMetadataUser.id == group.owner.remoteId }?._id
        }

        // Save groups
        updateDbWithModels(groups, GroupTable)

        val prayers = groups.flatMap { group ->
            group.prayers(db).map { prayer ->
                prayer.copy(groupId = group._id)
            }
        }
        // Every group prayer must already have a remote id, or this throws. Stored GROUP prayers
        // whose ids are not in this set are deleted.
        val prayersToDeleteQuery = prayers.map { prayer -> prayer.id!! }.let { ids ->
            PrayerTable.deleteNotInSetWithTypeQuery(ids, PrayerType.GROUP)
        }

        // Delete group prayers no longer in the response
        db.deleteBlocking(prayersToDeleteQuery)

        // Save prayers
        db.putListBlocking(prayers)
    }


    private fun cacheLatestResults(networkService: NetworkService,
                                   existingEmails : List<String>,
                                   emailsToRequest : List<String>) {
        networkService.userExistingCache.addLatestResults(existingEmails, emailsToRequest)
    }

    private fun resolveRemainingUsers(usersToRequest : List<String>,
                                      cachedResult : List<String>,
                                      networkService: NetworkService,
                                      existingEmails: List<String>): SingleSource<List<String>> {
        // With nothing left to ask the server, the answer is the cached result plus the known
        // emails.
        return if (usersToRequest.isEmpty()) {
            Single.just(cachedResult + existingEmails)
        } else {
            networkService.checkIfUsersExist(usersToRequest)
        }
    }

    fun createReminder(reminderAt : Date,
                       repeatType: RepeatType,
                       objectId : Long?,
                       objectType: ObjectType?,
                       tag: String?) : Single<Unit> {

        // SimpleDateFormat is not thread-safe, so each thread formats with its own instance.
        val timeString = iso8601DateFormat.get()!!.format(reminderAt)
        return retrofitService.createReminder(timeString, repeatType, objectId, objectType, tag)
                .doOnSuccess{analyticsManager.trackReminderCreated(repeatType)}
                .flatMap{ reminder -> db.putAsSingle(reminder).map{ reminder }}.map{}
    }

    fun updateReminder(reminder: Reminder): Single<Unit> {
        val id = reminder.id!!
        val timeString = iso8601DateFormat.get()!!.format(reminder.reminderAt)
        return retrofitService.updateReminder(id, timeString, reminder.repeatType, reminder.objectId, reminder.objectType, reminder.tag)
                .flatMap{ r -> db.putAsSingle(r).map{ r }}.map{}
    }

    fun deleteReminder(reminderId : Long) : Single<Unit> {
        // The local row is removed only after the server delete succeeds, and it is matched by its
        // server id.
        return retrofitService.deleteReminder(reminderId)
                .flatMap{_ ->
                    db.deleteAsSingle(ReminderTable.deleteExternalIdQuery(reminderId)).map{}
                }.map{}
    }

    fun createPrayer(prayer: Prayer, group: Group?, feed: Feed?): Single<Prayer>{
        // Check character limit
        if (prayer.title.length > 255) {
            return Single.error(ApiException("Sorry, this prayer title is too long. It must be 255 characters or less.", null))
        }

        // Create Prayer
        val prayerType = when {
            group != null -> PrayerType.GROUP
            feed != null -> PrayerType.FEED
            else -> PrayerType.MINE
        }
        val createPrayerOnSuccess = createPrayerOnSuccess(prayer, prayerType, group, feed, this)
        val createMyPrayerResume = createPrayerResumeOnError(group, feed, prayer, prayerType, this)
        return when {
            // Offline creation goes straight to the resume handler with no error.
            connectivityHandler.isNetworkConnected.current -> {
                val prayerCreated = when {
                    group != null -> {
                        // A group not yet known to the server takes the local path even when
                        // online.
                        if (group.id == null) {
                            return createMyPrayerResume(null)
                        } else {
                            db.getListAsSingle(User::class.java, UserTable.eitherIdsQuery(prayer.prayerForLocalIds
                                    ?: listOf(), prayer.prayerForIds
                                    ?: listOf())
                            ).flatMap { users ->
                                if (users.contains(prayerSelfMatcher)) {
                                    // Prayer-for lists that include the current user fail with
                                    // code 0. The onErrorResumeNext below hands this error to the
                                    // resume handler like any other failure.
                                    Single.error(ApiException(null, null, 0))
                                } else {
                                    retrofitService.createGroupPrayer(group.id!!,
                                            RetrofitService.GroupPrayerBody(prayer.title, prayer.description, prayer.images, prayer.prayerFor
                                                    ?: PrayerFor.NONE, prayer.prayerForIds ?: listOf()))
                                }
                            }
                        }
                    }
                    feed != null -> retrofitService.createFeedPrayer(feed.id!!, prayer.title, prayer.description, prayer.images)
                    else -> retrofitService.createPrayer(prayer.title, prayer.description, prayer.images)
                }
                // Analytics fire only after the server accepted the prayer, before local handling.
                prayerCreated.doOnSuccess { analyticsManager.trackPrayerAdded(when {
                    group != null -> "group"
                    feed != null -> "feed"
                    else -> "mine"
                })
                }.flatMap { createPrayerOnSuccess(it) }.onErrorResumeNext { t -> createMyPrayerResume(t) }
            }
            else -> createMyPrayerResume(null)
        }
    }
}
