package com.misaren.networking

import com.misaren.datamodel.Group
import com.misaren.datamodel.GroupMetadataUser
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.User
import com.misaren.db.UserTable
import com.misaren.extensions.current
import com.misaren.extensions.doInTransaction
import com.misaren.extensions.getAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.util.AccountManager
import com.misaren.util.AnalyticsManager
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

class NetworkService(private val db: StorIOSQLite,
                     private val accountManager: AccountManager,
                     private val analyticsManager: AnalyticsManager,
                     private val connectivityHandler: ConnectivityHandler,
                     private val retrofitService: RetrofitService) {
    /**
     * Create a group and add the group to the local database
     */
    fun createGroup(group: Group): Single<Group> {
        // The group and its GROUP_CREATED action are written in one transaction, and the returned
        // Single emits the group rather than the put result.
        val onSuccess = { createdGroup: Group ->
            db.doInTransaction {
                db.putAsSingle(createdGroup)
                        .flatMap {
                            with(it) {
                                db.putAsSingle(OfflineAction(type = OfflineActionType.GROUP_CREATED,
                                        date = Date(), groupId = createdGroup.id, tempGroupId = group._id))
                            }
                        }
            }.map { createdGroup }
        }

        // Only a null throwable or status code 0 leads to local creation. A null throwable means
        // no request was sent.
        val resumeOnError = { t: Throwable? ->
            when {
                //This happens when there is no internet, or when the request failed without a status code
                t == null || (t is ApiException && t.statusCode == 0) -> {
                    //Get the current user from the local database
                    db.getAsSingle<User>(UserTable.emailQuery(accountManager.account!!.email))
                            .map {
                                //Either the user we found, or a new temporary one
                                if (it.isPresent) it.get() else
                                    with(accountManager.account!!) {
                                        // Built only when no stored user matches the account's
                                        // email. Its id is left null and account!! throws if no
                                        // account is set.
                                        User(id = null, _id = id, firstName = firstName, lastName = lastName, email = email)
                                    }
                            }
                            .flatMap { user ->
                                //Mark the group as offline and make the user its only member
                                val newGroup = with(group) {
                                    copy(setOffline = true, members = listOf(GroupMetadataUser(user)))
                                }

                                //Create the group locally
                                onSuccess(newGroup)
                                        .flatMap { ng ->
                                            //Add a group created offline action
                                            db.putAsSingle(OfflineAction(type = OfflineActionType.GROUP_CREATED,
                                                    date = Date(), groupId = ng.id, tempGroupId = ng._id))
                                                    .map { newGroup }
                                        }
                            }
                }
                //Any other error is passed on
                else -> Single.error<Group>(t)
            }
        }

        with(connectivityHandler.isNetworkConnected) {
            return if(current) {
                // onErrorResumeNext also catches failures of the local save in onSuccess; those
                // are not ApiExceptions with status 0, so they are re-emitted.
                retrofitService.createGroup(group.name)
                        .doOnSuccess {
                            // Group creation is tracked only after the server confirms it, never
                            // for offline creation.
                            analyticsManager.trackGroupCreated()
                        }
                        .flatMap { onSuccess(it) }
                        .onErrorResumeNext { t ->
                            resumeOnError(t)
                        }
            } else {
                resumeOnError(null)
            }
        }
    }

    /**
     * Update the name of a group on the server. If it can't be updated, then store it
     * locally as offline together with an offline action so it can be updated later
     */
    fun updateGroupName(group: Group) : Single<Unit> {
        // A successful server rename clears the offline flag.
        val onSuccess = {
           db.putAsSingle(group.copy(setOffline = false)).map { Unit }
        }

        val resumeOnError = { throwable : Throwable? ->
            when {
                throwable == null || (throwable is ApiException && throwable.statusCode == 0) -> {
                    // The group is flagged offline before the update action is queued under both
                    // its id and _id.
                    db.putAsSingle(group.copy(setOffline = true))
                            .flatMap {
                                db.putAsSingle(OfflineAction(type = OfflineActionType.GROUP_UPDATED,
                                        date = Date(), groupId = group.id, tempGroupId = group._id))
                            }.map { Unit }
                }
                else -> {
                    // A server rejection with a non-zero status is returned to the caller, and
                    // nothing is written locally.
                    Single.error<Unit>(throwable)
                }
            }
        }

        return with(connectivityHandler.isNetworkConnected) {
            // A group with no server id cannot be renamed remotely, so it is stored offline with a
            // GROUP_UPDATED action even while connected.
            if(current && group.id != null) {
                retrofitService.updateGroupName(group.id, group.name)
                        .flatMap { onSuccess() }
                        .onErrorResumeNext { t -> resumeOnError(t) }
            } else {
                resumeOnError(null)
            }
        }
    }
}
