/*
 * Represents a prayer record that Gson fills from JSON, using the snake_case names in the
 * annotations, and that is copied between Android components through a hand-written Parcelable.
 * The list of users the prayer is shared with is private, starts as null and is filled on demand
 * from a StorIO database query built from both identifiers. Once loaded, that list is cached in
 * the object and travels with it through parceling. writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order and the same format, since the parcel carries no field
 * names.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.misaren.db.PrayerSharedWithTable
import com.misaren.extensions.getListAsFlowable
import com.misaren.extensions.getListBlocking
import com.google.gson.annotations.SerializedName
import com.pushtorefresh.storio3.sqlite.StorIOSQLite
import io.reactivex.Flowable
import kotlinx.parcelize.parcelableCreator
import java.util.Date

data class Prayer(
    override var _id: Long?,
    override val id: Long?,
    val title: String,
    val description: String,
    val images: List<String>,
    val status: PrayerStatus,
    @SerializedName("created_at")
    val createdAt: Date,
    @SerializedName("updated_at")
    val updatedAt: Date = createdAt,
    @SerializedName("answered_at")
    val answeredAt: Date? = null,
    val tags: List<String> = listOf(),
    @SerializedName("user_id")
    val userId: Long? = null,
    var type: PrayerType = PrayerType.MINE,
    var ownerId: Long? = null,
    var ownerLocalId: Long? = null,
    var dirty: Boolean = false,
    @SerializedName("prayer_for")
    var prayerFor: PrayerFor? = null,
    @SerializedName("prayer_for_ids")
    var prayerForIds: List<Long>? = null,
    var prayerForLocalIds: List<Long>? = null,
    @SerializedName("shared_with")
    private var sharedWith: List<User>? = null
) : ExternalDbModel, Parcelable {

    /**
     * Each list the reactive query emits replaces the cached sharedWith, so later calls to
     * loadSharedWithBlocking and writeToParcel see the latest result without querying again.
     */
    fun loadSharedWithAsFlowable(db: StorIOSQLite): Flowable<List<User>> = db.getListAsFlowable(
        User::class.java,
        PrayerSharedWithTable.userQuery(_id, id)
    ).doOnNext {
        sharedWith = it
    }

    fun loadSharedWithBlocking(db: StorIOSQLite): List<User> {
        // The query runs only while nothing is cached: an earlier result, even an empty list, is
        // returned as it is.
        if (sharedWith == null) {
            // When the server id is null, an empty list is cached without any query, even if the
            // local _id is set.
            sharedWith = if (id != null) db.getListBlocking(
                User::class.java, PrayerSharedWithTable.userQuery(_id, id)
            ) else listOf()
        }
        return sharedWith!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable Long is written as a presence flag and then the value: _id = 5 writes 1
        // then 5, and null writes only 0. The reader checks the flag before reading a long.
        if (_id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(_id!!)
        }
        if (id == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        }
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeStringList(images)
        // Enums are stored by their constant name and restored with valueOf, which throws if the
        // name read back matches no constant.
        parcel.writeString(status.name)
        parcel.writeSerializable(createdAt)
        parcel.writeSerializable(updatedAt)
        // answeredAt may be null, and the reader casts it to Date? to match; createdAt and
        // updatedAt are cast to non-null Date.
        parcel.writeSerializable(answeredAt)
        parcel.writeStringList(tags)
        if (userId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(userId)
        }
        parcel.writeString(type.name)

        if (ownerId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(ownerId!!)
        }

        if (ownerLocalId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeLong(ownerLocalId!!)
        }

        // The Boolean is stored as an int, and any value other than 0 reads back as true.
        parcel.writeInt(if (dirty) 1 else 0)

        if (prayerFor == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeString(prayerFor!!.name)
        }

        // Each nullable list is written as a flag, then its size, then each element. A list [7, 9]
        // writes 1, 2, 7, 9, and the reader repeats readLong twice.
        if (prayerForIds == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(prayerForIds!!.size)
            prayerForIds!!.forEach {
                parcel.writeLong(it)
            }
        }

        if (prayerForLocalIds == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(prayerForLocalIds!!.size)
            prayerForLocalIds!!.forEach {
                parcel.writeLong(it)
            }
        }

        // Each user writes its own fields, and the reader rebuilds them with
        // parcelableCreator<User>(), so the user count must match the number of user records that
        // follow.
        if (sharedWith == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(sharedWith!!.size)
            sharedWith!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Prayer> {
        override fun createFromParcel(parcel: Parcel): Prayer {
            // Arguments are positional and read in the same order writeToParcel wrote them. Moving
            // either a write or a parameter shifts every later read. readString()!! throws if a
            // non-null string field was written as null.
            return Prayer(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                PrayerStatus.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Date,
                parcel.readSerializable() as Date,
                parcel.readSerializable() as Date?,
                parcel.createStringArrayList()!!,
                if (parcel.readInt() == 0) null else parcel.readLong(),
                PrayerType.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else PrayerFor.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else arrayListOf<Long>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readLong())
                    }
                },
                if (parcel.readInt() == 0) null else arrayListOf<Long>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readLong())
                    }
                },
                if (parcel.readInt() == 0) null else arrayListOf<User>().apply {
                    repeat(parcel.readInt()) {
                        add(parcelableCreator<User>().createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<Prayer?> {
            return arrayOfNulls(size)
        }
    }
}
