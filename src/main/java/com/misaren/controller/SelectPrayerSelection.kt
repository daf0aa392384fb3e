/*
 * Models one selection target (a prayer, tag, group, feed, user, prayer type or the account) as a
 * sealed Parcelable so it can travel through a Parcel. writeToParcel writes the subclass's simple
 * name, then that subclass's one payload value. CREATOR reads the name first to choose the
 * subclass, then reads the payload in the same order, so the two sides must stay in step.
 */
package com.misaren.controller

import android.os.Parcel
import android.os.Parcelable

sealed class SelectPrayerSelection : Parcelable {

    data class Prayer(val id: Long) : SelectPrayerSelection()
    data class Tag(val tag: String) : SelectPrayerSelection()
    data class Group(val id: Long) : SelectPrayerSelection()
    data class Feed(val id: Long) : SelectPrayerSelection()
    data class User(val id: Long) : SelectPrayerSelection()
    data class PrayerType(val type: com.misaren.datamodel.PrayerType?) : SelectPrayerSelection()
    /**
     * Account has no fields, so equality depends on class alone and every instance shares one hash
     * code.
     */
    class Account : SelectPrayerSelection() {
        override fun equals(other: Any?): Boolean {
            return other != null && other.javaClass == Account::class.java
        }

        override fun hashCode(): Int {
            return Account::class.java.hashCode()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // CREATOR matches on this name, so renaming a subclass without also changing the string in
        // CREATOR breaks reading.
        out.writeString(javaClass.simpleName)
        when (this) {
            is Prayer -> out.writeLong(id)
            is Tag -> out.writeString(tag)
            is Group -> out.writeLong(id)
            is Feed -> out.writeLong(id)
            is User -> out.writeLong(id)
            is PrayerType -> out.writeString(type?.dbValue ?: "")
            else -> {}
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SelectPrayerSelection> = object : Parcelable.Creator<SelectPrayerSelection> {

            override fun createFromParcel(source: Parcel): SelectPrayerSelection = when (source.readString()) {
                "Prayer" -> Prayer(id = source.readLong())
                "Group" -> Group(id = source.readLong())
                "Feed" -> Feed(id = source.readLong())
                "User" -> User(id = source.readLong())
                "Tag" -> Tag(tag = source.readString()!!)
                "PrayerType" -> PrayerType(type = com.misaren.datamodel.PrayerType.fromDbValueOrNull(source.readString()!!))
                "Account" -> Account()
                else -> throw RuntimeException("Unexpected prayer selection class!")
            }

            override fun newArray(size: Int): Array<SelectPrayerSelection?> = arrayOfNulls(size)

        }

    }

}
