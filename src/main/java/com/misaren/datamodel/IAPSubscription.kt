/*
 * Wraps an optional echo-plus subscription so it can be parcelled. The write side puts down a
 * presence flag and then the nested object's own parcel data. The read side checks that flag and
 * rebuilds the object through parcelize's parcelableCreator, so both sides must agree on the
 * format.
 */
package com.misaren.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class IAPSubscription(
        @SerializedName("echo_plus") val echoPlus: EchoPlusSubscription?
) : Parcelable {
    /**
     * A flag of 0 gives a null echoPlus, and any other value reads the nested subscription.
     */
    constructor(parcel: Parcel) : this(
            if (parcel.readInt() == 0) null else parcelableCreator<EchoPlusSubscription>().createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        echoPlus?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<IAPSubscription> {
        override fun createFromParcel(parcel: Parcel): IAPSubscription {
            return IAPSubscription(parcel)
        }

        override fun newArray(size: Int): Array<IAPSubscription?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IAPSubscription> = Creator()
    }
}
