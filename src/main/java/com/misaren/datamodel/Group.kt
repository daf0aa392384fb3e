/*
 * Models a group that can be passed between Android components as a Parcelable. Its prayers either
 * come from JSON and are tagged by gsonPostProcess, or are loaded lazily from the local database
 * by prayers(db) and cached in the same field.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.misaren.db.PrayerTable
import com.misaren.extensions.getListBlocking
import com.misaren.util.PostProcessable
import com.google.gson.annotations.SerializedName
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import kotlinx.parcelize.Parcelize
import java.util.Date

@Parcelize
data class Group(
        override var _id: Long?,
        override val id: Long?,
        val name: String,
        val owner: GroupOwner,
        @SerializedName("updated_at")
        val updatedAt: Date,
        val dirty: Boolean = false,
        private var users: List<GroupMetadataUser>? = null,
        private var prayers: List<Prayer>? = null
) : ExternalDbModel, PostProcessable, Parcelable {

    /**
     * Marks every parsed prayer as a group prayer owned by this group's server id, and does
     * nothing when no prayers were supplied.
     */
    override fun gsonPostProcess() {
        prayers?.forEach {
            it.type = PrayerType.GROUP
            it.ownerId = id
        }
    }

    fun usersIfFromNetwork(): List<GroupMetadataUser>? {
        return users
    }

    // Loads the group's prayers from the local database on first access
    fun prayers(db: StorIOSQLite): List<Prayer> {
        // The loaded list stays cached, so later database changes are not seen by this instance.
        if (prayers == null) {
            prayers = db.getListBlocking(Prayer::class.java, PrayerTable.groupQuery(_id, id))
        }
        return prayers!!
    }
}
