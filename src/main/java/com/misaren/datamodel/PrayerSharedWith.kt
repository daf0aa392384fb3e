/*
 * Pairs a prayer with a user, each by nullable remote and local ids, as a DbModel row whose _id
 * can be reassigned.
 */
package com.misaren.datamodel

data class PrayerSharedWith(
    override var _id: Long?,
    val remotePrayerId: Long?,
    val localPrayerId: Long?,
    val remoteUserId: Long?,
    val localUserId: Long?
) : DbModel
