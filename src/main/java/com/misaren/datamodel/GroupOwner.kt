/*
 * Holds a group owner's local ID and its remote ID, which Gson fills from the JSON key "id". Each
 * nullable Long is parceled as a 0 or 1 flag, followed by the value only when the flag is 1.
 * Reading and writing must both keep the order localId, then remoteId.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GroupOwner(var localId: Long?,
                      @SerializedName("id")
                      val remoteId: Long?): Parcelable {

    private constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcel.readLong(),
            if (parcel.readInt() == 0) null else parcel.readLong()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (localId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // localId is a var, so Kotlin gives no smart cast after the null check and !! is
            // needed.
            parcel.writeLong(localId!!)
        }

        if (remoteId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(remoteId)
        }
    }

    companion object CREATOR: Parcelable.Creator<GroupOwner> {
        override fun createFromParcel(parcel: Parcel): GroupOwner {
            return GroupOwner(parcel)
        }

        override fun newArray(size: Int): Array<GroupOwner?> {
            return arrayOfNulls(size)
        }
    }
}
