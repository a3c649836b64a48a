/*
 * Carries one detection outcome across a Parcel: a URI string, a success flag and an optional
 * array of SkillInfo. writeToParcel writes string, byte, then typed array. The Parcel constructor
 * and readFromParcel read them back in that same order, so changing one of the three without the
 * others breaks unmarshalling. CREATOR lets the framework rebuild single instances and arrays.
 */
package com.huawei.hitouch.litedetectionsdk.bean

import android.os.Parcel
import android.os.Parcelable

class SkillDetectResult(var uriString: String? = "", var isSuccess: Boolean = false,
                        var skills: Array<SkillInfo>? = null) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.createTypedArray(SkillInfo))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uriString)
        // The flag travels as a byte, 1 or 0; on reading, any nonzero byte counts as true.
        parcel.writeByte(if (isSuccess) 1 else 0)
        parcel.writeTypedArray(skills, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun readFromParcel(parcel: Parcel) {
        uriString = parcel.readString()
        isSuccess = parcel.readByte() != 0.toByte()
        skills = parcel.createTypedArray(SkillInfo)
    }

    /**
     * True only for the exact state createEmpty builds; a null uriString or an empty but non-null
     * skills array is not empty.
     */
    fun isEmpty(): Boolean {
        return "" == uriString && !isSuccess && null == skills
    }

    companion object CREATOR : Parcelable.Creator<SkillDetectResult> {
        override fun createFromParcel(parcel: Parcel): SkillDetectResult {
            return SkillDetectResult(parcel)
        }

        override fun newArray(size: Int): Array<SkillDetectResult?> {
            return arrayOfNulls(size)
        }

        fun createEmpty(): SkillDetectResult {
            return SkillDetectResult("", false, null)
        }
    }

}
