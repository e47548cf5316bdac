package com.pritario.appsdk

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A definition of an entry point fragment.
 *
 * @param fragmentName class name of the entry point fragment
 * @param fragmentTag  fragment tag of the entry point fragment
 * @param purpose      purpose and design intention of the entry point fragment
 * @param spec         fragment specification
 * @param priority     priority of the entry point fragment
 */
@Serializable
data class EntryPoint(
    @SerialName("fragment_name") val fragmentName: String,
    @SerialName("fragment_tag") val fragmentTag: String,
    val purpose: String,
    val spec: String,
    var priority: Int = 0
) : Parcelable, Comparable<EntryPoint> {

    /**
     * Sorts ascending by priority, so a lower value comes first. For example, 1 vs 3 gives -2,
     * placing priority 1 ahead of 3.
     */
    override fun compareTo(other: EntryPoint): Int {
        return priority - other.priority
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in EntryPointCreator.createFromParcel. Add,
        // remove or reorder fields in both places together.
        parcel.writeString(fragmentName)
        parcel.writeString(fragmentTag)
        parcel.writeString(purpose)
        parcel.writeString(spec)
        parcel.writeInt(priority)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EntryPoint> = EntryPointCreator()
    }

    class EntryPointCreator : Parcelable.Creator<EntryPoint> {
        override fun newArray(size: Int): Array<EntryPoint?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel) : EntryPoint {
            // Reads the fields in the same order writeToParcel wrote them. The non-null asserts
            // rely on writeToParcel only writing the non-null constructor strings.
            return EntryPoint(
                fragmentName = parcel.readString()!!,
                fragmentTag = parcel.readString()!!,
                purpose = parcel.readString()!!,
                spec = parcel.readString()!!,
                priority = parcel.readInt()
            )
        }
    }
}
