/*
 * Pairs a type string with a Rect position and is the element type of SkillDetectResult.skills.
 * Fields are written as type then position, and both the Parcel constructor and readFromParcel
 * read them in that order, using Rect's class loader for the nested parcelable.
 */
package com.huawei.hitouch.litedetectionsdk.bean

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

class SkillInfo(
    var type: String? = "",
    var position: Rect? = Rect()
) : Parcelable {

    constructor(
        parcel: Parcel
    ) : this(
        parcel.readString(),
        parcel.readParcelable<Rect>(Rect::class.java.classLoader)
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        // A null position is written as a null marker and reads back as null, not as an empty
        // Rect.
        parcel.writeParcelable(position, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        type = parcel.readString()
        position = parcel.readParcelable(Rect::class.java.classLoader)
    }

    companion object CREATOR : Parcelable.Creator<SkillInfo> {
        override fun createFromParcel(parcel: Parcel): SkillInfo {
            return SkillInfo(parcel)
        }

        override fun newArray(size: Int): Array<SkillInfo?> {
            return arrayOfNulls(size)
        }
    }

}
