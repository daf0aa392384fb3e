/*
 * Holds one feed as Gson parses it from JSON, as it is queried through StorIO, and as it is passed
 * between Android components as a Parcelable. Its prayers come from one of two places: inside the
 * JSON, where gsonPostProcess tags them, or from the first call to prayers(db), which loads and
 * caches them. writeToParcel and CREATOR must keep the same field order and encoding.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable

import com.misaren.db.PrayerTable
import com.misaren.extensions.getListBlocking
import com.misaren.util.PostProcessable
import com.google.gson.annotations.SerializedName
import com.pushtorefresh.storio3.sqlite.StorIOSQLite

data class Feed(
        override var _id: Long?,
        override val id: Long?,
        val title: String,
        val creator: String,
        @SerializedName("creator_url")
        val creatorUrl: String?,
        val location: String?,
        val description: String?,
        @SerializedName("icon_url")
        val iconUrl: String?,
        @SerializedName("banner_url")
        val bannerUrl: String?,
        val privacy: FeedPrivacy,
        @SerializedName("allow_prayer_comments_from")
        val commentPermission: FeedCommentPermission,
        val category: FeedCategory,
        val featured: Boolean?,
        @SerializedName("has_follower_requests")
        val hasFollowerRequests: Boolean,
        val ordering: Int?,
        val slug: String = "",
        @SerializedName("auth_key")
        val authKey: String? = null,
        @SerializedName("follower_count")
        val followerCount: Int? = null,
        private var prayers: List<Prayer>? = null): ExternalDbModel, PostProcessable, Parcelable {
    /**
     * Sets every embedded prayer's type to FEED and its ownerId to id (not _id). Does nothing when
     * the list is null.
     */
    override fun gsonPostProcess() {
        prayers?.forEach {
            it.type = PrayerType.FEED
            it.ownerId = id
        }
    }

    /**
     * Runs a blocking query only while the field is null, then keeps the result in the field.
     * Later calls return the cached list and ignore db, and an empty result is not queried again.
     */
    fun prayers(db: StorIOSQLite): List<Prayer> {
        if (prayers == null) {
            prayers = db.getListBlocking(Prayer::class.java,
                    PrayerTable.feedQuery(_id, id))
        }

        return prayers!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Each nullable number is written as a presence int, 0 or 1, followed by the value
            // only when present. For example, _id = 5 writes 1 then 5L, while a null _id writes
            // just 0.
            if (_id == null) writeInt(0)
            else writeInt(1); _id?.let { writeLong(it) }
            if (id == null) writeInt(0)
            else writeInt(1); id?.let { writeLong(it) }
            writeString(title)
            writeString(creator)
            writeString(creatorUrl)
            writeString(location)
            writeString(description)
            writeString(iconUrl)
            writeString(bannerUrl)
            // Enums are written as their names and rebuilt with valueOf, which throws
            // IllegalArgumentException for a name that no longer exists.
            writeString(privacy.name)
            writeString(commentPermission.name)
            writeString(category.name)
            if (featured == null) writeInt(0)
            else writeInt(1); featured?.let { writeInt(if (featured) 1 else 0) }
            writeInt(if (hasFollowerRequests) 1 else 0)
            if (ordering == null) writeInt(0)
            else writeInt(1); ordering?.let { writeInt(it) }
            writeString(slug)
            writeString(authKey)
            if (followerCount == null) writeInt(0)
            else writeInt(1); followerCount?.let { writeInt(it) }
            // Prayers are written as a presence flag, then a count, then each prayer through its
            // own writeToParcel. The reader uses that count to call Prayer.CREATOR the same number
            // of times.
            if (prayers == null) writeInt(0)
            else writeInt(1); prayers?.let {
                writeInt(it.size)
                it.forEach {
                    it.writeToParcel(this, flags)
                } }
        }
    }

    companion object CREATOR : Parcelable.Creator<Feed> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
         * shifts every later read, and title, creator and slug are read with !! because they are
         * never null when written.
         */
        override fun createFromParcel(parcel: Parcel): Feed {
            return Feed(
                    parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                    parcel.readInt().let { if (it == 0) null else parcel.readLong() },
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
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
                    parcel.readInt() != 0,
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                    parcel.readInt().let { if (it == 0) null else List(parcel.readInt()) { Prayer.CREATOR.createFromParcel(parcel) } })
        }

        override fun newArray(size: Int): Array<Feed?> {
            return arrayOfNulls(size)
        }
    }
}
