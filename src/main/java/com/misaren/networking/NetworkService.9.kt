package com.misaren.networking

import com.misaren.datamodel.ObjectType
import com.misaren.datamodel.OfflineAction
import com.misaren.datamodel.OfflineActionType
import com.misaren.datamodel.Prayer
import com.misaren.datamodel.PrayerStatus
import com.misaren.datamodel.PrayerType
import com.misaren.datamodel.User
import com.misaren.db.PrayerTable
import com.misaren.db.ReminderTable
import com.misaren.extensions.current
import com.misaren.extensions.deleteAsSingle
import com.misaren.extensions.putAsSingle
import com.misaren.util.AccountManager
import com.misaren.util.ApiException
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Single
import java.util.Date

/**
 * Each operation picks the remote or offline path from the connectivity value read when the method
 * is called.
 */
class NetworkService(
	private val db: StorIOSQLite,
	private val accountManager: AccountManager,
	private val connectivityHandler: ConnectivityHandler,
	private val retrofitService: RetrofitService,
) {
	
	fun removeSharedPrayer(prayerId: Long): Single<Unit> {
		
		// Queues the removal as an offline action
		fun offlineFallback() = db.putAsSingle(OfflineAction(
			null,
			OfflineActionType.PRAYER_REMOVE_SHARED,
			Date(),
			prayerId))
		
            .map { }
		
		fun localFallback() = db.deleteAsSingle(PrayerTable.deleteExternalIdQuery(prayerId))
		
            .flatMap { db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.PRAYER, prayerId)) }
		
            .map { }
		
		// An ApiException with status code 0 queues the removal offline; any other error fails the
		// Single and skips the local delete.
		fun remoteCall() = retrofitService
		
			.removeSharedPrayer(prayerId)
		
			.onErrorResumeNext { if (it is ApiException && it.statusCode == 0) offlineFallback() else Single.error(it) }
		
			.flatMap { localFallback() }
		
		// Whichever path runs, the prayer and its reminders are deleted locally afterwards.
		return when (connectivityHandler.isNetworkConnected.current) {
			true -> remoteCall()
			false -> offlineFallback().flatMap { localFallback() }
		}
	}
	
	/**
	 * A null id fails at once with no request, and settings change only after the server succeeds.
	 */
	fun muteUser(userId: Long?): Single<Unit> {
		
		return userId
		
			?.let { id -> retrofitService
		
				.muteUser(id)
		
				.doOnSuccess { accountManager.settings
		
					?.let { settings -> accountManager.settings = settings.copy(mutedUserIds = settings.mutedUserIds + id) } } }
		
			?: Single.error(RuntimeException("Selection has no remote ID"))
	}
	
	fun unmuteUser(userId: Long?): Single<Unit> {
		
		return userId
		
			?.let { id ->  retrofitService
		
				.unmuteUser(id)
		
				.doOnSuccess { accountManager.settings
		
					?.let { settings -> accountManager.settings = settings.copy(mutedUserIds = settings.mutedUserIds - id) } } }
		
			?: Single.error(RuntimeException("Selection has no remote ID"))
	}
	
	fun blockUser(user: User): Single<Unit> {
		
		return user.id
		
			?.let { id ->  retrofitService
		
				.blockUser(id)
		
				.doOnSuccess { accountManager.settings
		
					?.let { settings -> accountManager.settings = settings.copy(blockedUsers = settings.blockedUsers + user) } } }
		
			?: Single.error(RuntimeException("Selection has no remote ID"))
	}
	
	fun unblockUser(user: User): Single<Unit> {
		
		return user.id
		
			?.let { id ->  retrofitService
		
				.unblockUser(id)
		
				.doOnSuccess { accountManager.settings
		
					?.let { settings -> accountManager.settings = settings.copy(blockedUsers = settings.blockedUsers - user) } } }
		
			?: Single.error(RuntimeException("Selection has no remote ID"))
	}
	
	fun markPrayerAnswered(prayer: Prayer): Single<Unit> {
		// Keeps the local type and owner fields rather than the ones from the server response.
		fun onSuccess(updatedPrayer: Prayer) =
			db.putAsSingle(updatedPrayer.copy(
				type = prayer.type,
				ownerId = prayer.ownerId,
				ownerLocalId = prayer.ownerLocalId
			))
				.map { }
		
		// Stores the answered prayer locally and queues it as an offline action
		fun offlineFallback() =
			db.putAsSingle(prayer.copy(
				isAnswered = true,
				answeredTime = Date(),
				updatedTime = Date(),
				status = PrayerStatus.ANSWERED))
		
				.flatMap { db.putAsSingle(OfflineAction(null, OfflineActionType.PRAYER_ANSWERED, Date(), prayer.id, prayer._id, prayer.ownerLocalId)) }
		
				.map { }
		
		// With a null remote id this deletes reminders for object id -1.
		fun localFallback(): Single<Unit> =
			 db.deleteAsSingle(ReminderTable.deleteForObjectQuery(ObjectType.PRAYER, prayer.id ?: -1L))
		
				.map { }
		
		// Status code 0 from the API falls back to the offline queue; other errors propagate and
		// skip the reminder delete.
		fun remoteCall(): Single<Unit> {
			// A prayer with no remote id is answered offline only.
			return prayer.id
		
				?.let { id ->
					
					when (prayer.type) {
						
						// A GROUP or FEED prayer without ownerId returns only the offline action
						// and does not delete reminders.
						PrayerType.GROUP -> prayer.ownerId
		
							?.let { ownerId -> retrofitService.setGroupPrayerAnswered(ownerId, id) }
		
							?: return offlineFallback()
						
						PrayerType.FEED -> prayer.ownerId
		
							?.let { ownerId -> retrofitService.setFeedPrayerAnswered(ownerId, id) }
		
							?: return offlineFallback()
						
						else -> retrofitService.markPrayerAnswered(id)
					}
		
						.flatMap { onSuccess(it) }
		
						.onErrorResumeNext { if (it is ApiException && it.statusCode == 0) offlineFallback() else Single.error(it) }
		
						.flatMap { localFallback() } }
		
				?: offlineFallback().flatMap { localFallback() }
		}
		
			return when (connectivityHandler.isNetworkConnected.current) {
			true -> remoteCall()
			false -> offlineFallback().flatMap { localFallback() }
		}
	}
	
}
