/*
 * Holds a group member with JSON names mapped by Gson, converts to and from User, and passes
 * between Android components as a Parcelable. writeToParcel writes fields in a fixed order, and
 * each nullable Long is preceded by an int flag, 0 for null and 1 for present. The private Parcel
 * constructor reads them back in exactly that order, so both must change together. CREATOR hands
 * that constructor to the framework.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class GroupMetadataUser(
        val _id: Long?,
        val id: Long?,

        @SerializedName("first_name")
        val firstName: String?,

        @SerializedName("last_name")
        val lastName: String?,

        val email: String,

        @SerializedName("added_at")
        val addedAt: Date?,

        @SerializedName("added_by_id")
        val addedById: Long?) : Parcelable {

    /**
     * Copies identity, name and email from a User and leaves addedAt and addedById null.
     */
    constructor(user: User) : this(
            user._id,
            user.id,
            user.firstName,
            user.lastName,
            user.email,
            null,
            null)

    /**
     * A 0 flag yields null, otherwise the next Long is read; email uses !!, so a parcel holding a
     * null email throws here.
     */
    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readSerializable() as Date?,
            if (parcel.readInt() == 0) null else parcel.readLong())

    /**
     * Drops addedAt and addedById, so a round trip through User loses them.
     */
    fun toUser() = User(
            _id,
            id,
            firstName,
            lastName,
            email
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(_id)
        }

        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(id)
        }

        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(email)
        // The Date goes through Java serialization, and null is allowed and read back as null.
        parcel.writeSerializable(addedAt)

        if (addedById == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(addedById)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupMetadataUser> {
        override fun createFromParcel(parcel: Parcel): GroupMetadataUser {
            return GroupMetadataUser(parcel)
        }

        override fun newArray(size: Int): Array<GroupMetadataUser?> {
            return arrayOfNulls(size)
        }
    }
}
