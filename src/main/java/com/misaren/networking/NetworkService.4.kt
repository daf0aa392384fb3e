package com.misaren.networking

import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupMetadataUser
import com.misaren.datamodel.GroupUser
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.User
import com.misaren.db.GroupUserTable
import com.misaren.db.OfflineActionTable
import com.misaren.db.UserTable
import com.misaren.extensions.contains
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.getListAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.extensions.putListAsSingle
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

class NetworkService(
        private val db: StorIOSQLite,
        private val accountManager: AccountManager,
        private val analyticsManager: AnalyticsManager,
        private val connectivityHandler: ConnectivityHandler,
        private val retrofitService: RetrofitService) {

    fun addUsersToGroup(group: Group, emails: List<String>): Single<RetrofitService.AddUsersToGroupResponse> {
        // Caches the returned members as local users, then passes the response on unchanged.
        val onSuccess = {users: RetrofitService.AddUsersToGroupResponse -> putListAsSingle(db, users.newMembers.map(GroupMetadataUser::toUser)).map { users }}

        val resumeOnError = {it: Throwable? ->
            if(it != null && (it !is ApiException || it.statusCode != 0)) {
                Single.error(it)
            } else {
                // Record the action so it can be replayed once the network is available
                putAsSingle(db, OfflineAction(type = OfflineActionType.GROUP_USERS_ADDED, createdAt = Date(), objectLocalId = group.id, objectRemoteId = group._id, associatedString = emails.joinToString(",")))
                        .flatMap { getListAsSingle(db, User::class.java, UserTable.emailsQuery(emails)) }
                        .flatMap {
                            existingUsers ->
                            val newEmails = emails.filterNot { email -> existingUsers.contains { it.email == email } }
                            // Placeholder users for unknown emails have null ids and empty strings
                            // except the email.
                            val newUsers = newEmails.map { User(null, null, "", "", it) }
                            // Existing plus new users, so every requested email maps to a stored
                            // user.
                            putListAsSingle(db, newUsers).map { existingUsers + newUsers }
                        }
                        // Get all users who are already assigned to this group
                        .flatMap { users -> getListAsSingle(db, GroupUser::class.java, GroupUserTable.forGroup(group._id, group.id)).map { Pair(it, users) } }
                        // Filter out users that are already assigned
                        .map { (existingGroupUsers, users) ->
                            users.filter {user ->
                                !existingGroupUsers.contains { it.localUserId == user._id ?: -1L || it.remoteUserId == user.id ?: -1L  }
                            }
                        }
                        // Create relations for each user in the group
                        .flatMap { users -> putListAsSingle(db, users.map { GroupUser(null, group.id, group._id, it.id, it._id, Date(), accountManager.getAccount()?.id) } ).map {users} }
                        .map { users -> RetrofitService.AddUsersToGroupResponse(users.map(::GroupMetadataUser), false)}
            }
        }

        // The remote call needs group.id, so a group without it is always handled offline, even
        // when connected.
        return if(connectivityHandler.isNetworkConnected.current && group.id != null) {
            retrofitService.addUsersToGroup(group.id, RetrofitService.Emails(emails))
                    .doOnSuccess { analyticsManager.trackUsersAddedToGroup(emails.size) }
                    .flatMap(onSuccess)
                    .onErrorResumeNext(resumeOnError)
                    .flatMap { users -> putListAsSingle(db, users.newMembers.map { GroupUser(null, group.id, group._id, it.id, it._id, it.addedAt, it.addedById)}).map { users } }
        } else {
            // With no error to check, the offline branch runs directly and queues the action.
            resumeOnError(null)
        }
    }

    fun removeUserFromGroup(localUserId: Long?, remoteUserId: Long?, email: String?, group: Group): Single<Unit> {
        val resumeOnError = {it: Throwable? ->
            if(it != null && (it !is ApiException || it.statusCode != 0)) {
                Single.error(it)
            } else {
                // The local user id goes in associatedLongId and the remote user id as a string in
                // associatedString.
                putAsSingle(db, OfflineAction(type = OfflineActionType.GROUP_USER_REMOVED, createdAt = Date(), objectLocalId = group.id, objectRemoteId = group._id, associatedLongId = localUserId, associatedString = remoteUserId?.toString()))
                        .flatMap { getListAsSingle(db, OfflineAction::class.java, OfflineActionTable.ofTypeForObject(OfflineActionType.GROUP_USERS_ADDED, group._id, group.id)) }
                        .flatMap { addUserActions ->
                            val actions = addUserActions.map {a -> Pair(a, a.associatedString!!.split(",")) }
                                    .filter {it.second.contains(email) }

                            // Pending add actions keep emails comma-joined, so "a,b,c" with "b"
                            // removed is saved as "a,c".
                            if(actions.isNotEmpty()) {
                                // Drop the email from pending offline add actions
                                actions.forEach {it.first.associatedString = (it.second - email).joinToString(",") }
                                putListAsSingle(db, actions.map { it.first }).map { }
                            } else {
                                // No pending add names this email, so there is nothing to rewrite.
                                Single.just(Unit)
                            }
                        }
            }
        }

        // The local relation is deleted on both paths, after the remote or offline step succeeds.
        val doAlways = {
            deleteAsSingle(db, GroupUserTable.deleteRelationQuery(group._id, group.id, localUserId, remoteUserId)).map { }
        }

        // Remote removal needs both group.id and remoteUserId; otherwise the removal is only
        // queued.
        return if(connectivityHandler.isNetworkConnected.current && group.id != null && remoteUserId != null) {
            retrofitService.removeUserFromGroup(group.id, remoteUserId)
                    .onErrorResumeNext(resumeOnError)
                    .flatMap { putAsSingle(db, group).map { } }
                    .flatMap { doAlways() }
        } else {
            resumeOnError(null).flatMap { doAlways() }
        }
    }

}
