/*
 * Holds the outcome of an action as its name, an integer result code and a string detail code, and
 * carries them across a Parcel in that order.
 */
package com.lanretro.nlt

import android.os.Parcel
import android.os.Parcelable

/**
 * Result from an action.
 */
class CCActionResult(

    val action: String,

    val resultCode: Int,

    val detailCode: String

) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action)
        dest.writeInt(resultCode)
        dest.writeString(detailCode)
    }

    override fun describeContents() = 0

    /**
     * Compares all three fields, so two results rebuilt from separate parcels are equal when their
     * contents match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CCActionResult) return false

        if (action != other.action) return false
        if (resultCode != other.resultCode) return false
        if (detailCode != other.detailCode) return false

        return true
    }

    /**
     * Combines the three field hashes with the multiplier 31, so equal results always give equal
     * hash codes.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + resultCode
        result = 31 * result + detailCode.hashCode()
        return result
    }

    override fun toString() = "CCActionResult(action=$action, resultCode=$resultCode, detailCode=$detailCode)"

    companion object CREATOR : Parcelable.Creator<CCActionResult> {
        /**
         * A null string read back becomes empty, so a rebuilt result never holds null.
         */
        override fun createFromParcel(source: Parcel) =
            CCActionResult(
                source.readString() ?: "",
                source.readInt(),
                source.readString() ?: ""
            )

        override fun newArray(size: Int) = arrayOfNulls<CCActionResult>(size)
    }
}
