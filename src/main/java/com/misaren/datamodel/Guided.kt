/*
 * Holds one guided feed's metadata and optionally its prayers, with JSON field names mapped
 * through SerializedName and a local row id kept in _id next to the remote id. It can be sent
 * across Android components as a Parcelable: writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order, and each nullable number, Boolean or list is preceded by
 * an int flag (0 for null, 1 for present). gsonPostProcess marks any embedded prayers as GUIDED
 * and owned by id. prayers(db) loads the list from the database on its first call and then keeps
 * it in the same field.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.misaren.db.PrayerTable
import com.misaren.extensions.getListBlocking
import com.misaren.util.PostProcessable
import com.google.gson.annotations.SerializedName
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import java.util.ArrayList

data class Guided(
        override var _id: Long?,
        override val id: Long?,
        val title: String,
        val creator: String,
        @SerializedName("creator_url") val creatorUrl: String?,
        val location: String?,
        val description: String?,
        @SerializedName("icon_url") val iconUrl: String?,
        @SerializedName("banner_url") val bannerUrl: String?,
        val privacy: FeedPrivacy,
        @SerializedName("allow_prayer_comments_from") val commentPermission: FeedCommentPermission,
        val category: FeedCategory,
        val featured: Boolean?,
        @SerializedName("has_follower_requests") val hasFollowerRequests: Boolean,
        val ordering: Int?,
        val slug: String = "",
        @SerializedName("auth_key") val authKey: String? = null,
        @SerializedName("follower_count") val followerCount: Int? = null,
        private var prayers: List<Prayer>? = null

) : ExternalDbModel, PostProcessable, Parcelable {

    /**
     * Reads values in writeToParcel's order. The !! reads and the valueOf calls throw if a string
     * is null or is not an enum constant name. For example, featured=false arrives as 1,0 and is
     * read back as false, while a null featured arrives as a single 0.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            FeedPrivacy.valueOf(parcel.readString()!!),
            FeedCommentPermission.valueOf(parcel.readString()!!),
            FeedCategory.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readInt() != 0,
            if (parcel.readInt() == 0) null else parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else ArrayList<Prayer>().apply {
                // The element count comes first, then each prayer in Prayer's own parcel format.
                repeat(parcel.readInt()) {
                    add(Prayer.CREATOR.createFromParcel(parcel))
                }
            },

    )

    /**
     * Changes the Prayer objects in place and does nothing when prayers is null.
     */
    override fun gsonPostProcess() {
        prayers?.forEach {
            it.type = PrayerType.GUIDED
            it.ownerId = id
        }
    }

    /**
     * After the first call the list is never queried again, and an empty result counts as loaded
     * too.
     */
    fun prayers(db: StorIOSQLite): List<Prayer> {
        if (prayers == null) {
            prayers = db.getListBlocking(Prayer::class.java, PrayerTable.guidedQuery(_id, id))
        }
        return prayers!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        _id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(title)
        parcel.writeString(creator)
        parcel.writeString(creatorUrl)
        parcel.writeString(location)
        parcel.writeString(description)
        parcel.writeString(iconUrl)
        parcel.writeString(bannerUrl)
        parcel.writeString(privacy.name)
        parcel.writeString(commentPermission.name)
        parcel.writeString(category.name)
        featured?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeInt(if (hasFollowerRequests) 1 else 0)
        ordering?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(slug)
        parcel.writeString(authKey)
        followerCount?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // A null list and an empty list stay distinct (0 versus 1,0), so a receiver that never
        // loaded prayers still queries lazily.
        prayers?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { prayer ->
                prayer.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Guided> {
        override fun createFromParcel(parcel: Parcel): Guided {
            return Guided(parcel)
        }

        override fun newArray(size: Int): Array<Guided?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Guided> = Creator()

    }
}
