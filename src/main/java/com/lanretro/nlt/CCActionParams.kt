/*
 * Describes each action the app can request as a Parcelable value. The abstract base holds the
 * action name plus an optional key, access token, loud flag and receipt list, and each nested
 * subclass fixes the name and chooses which of those it fills. A subclass writes only the fields
 * it uses in writeToParcel, and its Parcel constructor, reached through its CREATOR, must read
 * them back in the same order and with the same types. Fields a subclass does not write are
 * rebuilt from its constructor defaults. Receipt lists cross the parcel as one JSON string made by
 * receiptsToJson and parsed by readReceipts.
 */
package com.lanretro.nlt

import android.os.Parcel
import android.os.Parcelable
import app.di.PurchaseReceipt
import app.di.ReceiptListType
import com.google.gson.Gson

/**
 * Information about an action to perform
 */
abstract class CCActionParams(

    /** Name of the action */
    val action: String,

    /** Activation key to use, if applicable. */
    val cckey: String = "",

    /** Token used to authenticate with back end, if applicable. */
    val accessToken: String = "",

    val loud: Boolean = false,

    /** Receipts to include in the action, if applicable. */
    val receipts: List<PurchaseReceipt> = emptyList()

) : Parcelable {
    /**
     * Zero tells Android that the flattened form holds no file descriptors; no subclass here
     * overrides it.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object

    /**
     * Carries only the action name and writes nothing, so a parcel round trip yields a fresh
     * instance with every base default, loud false included.
     */
    class None() : CCActionParams(
        "none"
    ) {
        constructor(parcel: Parcel) : this() {
        }

        /**
         * The parcel is typed as nullable here and is never read, so a null argument is accepted.
         */
        override fun writeToParcel(parcel: Parcel?, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<None> {
            override fun createFromParcel(parcel: Parcel): None {
                return None(parcel)
            }

            override fun newArray(size: Int): Array<None?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The only action whose loud flag is supplied by the caller and carried through the parcel;
     * every other subclass fixes the flag in its base call.
     */
    class Onboard(

        cckey: String,

        receipts: List<PurchaseReceipt>,

        loud: Boolean,

        accessToken: String

    ) : CCActionParams(
        "onboard",
        cckey,
        accessToken,
        loud,
        receipts
    ) {
        /**
         * Builds an Onboard with an empty key and token, no receipts and loud false, which are the
         * same values as the base defaults.
         */
        constructor() : this(
            "",
            emptyList(),
            false,
            ""
        )
        /**
         * Reads in write order: key, receipt JSON, loud as an int, then token. A null string
         * becomes empty, and readReceipts turns a null JSON string into an empty list.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            readReceipts(parcel),
            parcel.readInt() == 1,
            parcel.readString() ?: ""
        )

        /**
         * Example: Onboard("K", emptyList(), true, "T") writes "K", then Gson's "[]" for the empty
         * list, then 1, then "T"; the Parcel constructor reads these back into the same four
         * values.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cckey)
            // The receipt list is written as one string from receiptsToJson. The read side passes
            // the parcel to readReceipts at this same position.
            parcel.writeString(receiptsToJson(receipts))
            // Encodes the flag as 1 or 0; the read side tests == 1, so any other int would come
            // back as false.
            parcel.writeInt(loud.let { if (it) 1 else 0 })
            parcel.writeString(accessToken)
        }

        /**
         * Android calls createFromParcel with the parcel positioned at the data that writeToParcel
         * wrote.
         */
        companion object CREATOR : Parcelable.Creator<Onboard> {
            override fun createFromParcel(parcel: Parcel): Onboard {
                return Onboard(parcel)
            }

            override fun newArray(size: Int): Array<Onboard?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Has no key parameter, so cckey stays empty, and loud is always true.
     */
    class Renew(receipts: List<PurchaseReceipt>, accessToken: String) : CCActionParams(
        "renew",
        accessToken = accessToken,
        loud = true,
        receipts = receipts
    ) {
        /**
         * Receipts come first, then the token, matching the write order below; swapping either
         * side would read the token text as receipt JSON and the JSON as the token.
         */
        constructor(parcel: Parcel) : this(
            readReceipts(parcel),
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(receiptsToJson(receipts))
            parcel.writeString(accessToken)
        }

        companion object CREATOR : Parcelable.Creator<Renew> {
            override fun createFromParcel(parcel: Parcel): Renew {
                return Renew(parcel)
            }

            override fun newArray(size: Int): Array<Renew?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only the token crosses the parcel; loud is fixed to true, and the key and receipts stay at
     * their empty defaults.
     */
    class RefreshSubscription(accessToken: String = "") : CCActionParams(
        "refreshsubscription",
        accessToken = accessToken,
        loud = true
    ) {

        constructor(parcel: Parcel) : this(
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(accessToken)
        }

        companion object CREATOR : Parcelable.Creator<RefreshSubscription> {
            override fun createFromParcel(parcel: Parcel): RefreshSubscription {
                return RefreshSubscription(parcel)
            }

            override fun newArray(size: Int): Array<RefreshSubscription?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Sets no key or token, so both stay empty; the receipts are the only data written to the
     * parcel.
     */
    class SeatTransfer(

        receipts: List<PurchaseReceipt>

    ) : CCActionParams(
        "SeatTransfer",
        loud = true,
        receipts = receipts
    ) {
        /**
         * A null string in the parcel yields an empty receipt list rather than a failure.
         */
        constructor(parcel: Parcel) : this(
            readReceipts(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(receiptsToJson(receipts))
        }

        companion object CREATOR : Parcelable.Creator<SeatTransfer> {
            override fun createFromParcel(parcel: Parcel): SeatTransfer {
                return SeatTransfer(parcel)
            }

            override fun newArray(size: Int): Array<SeatTransfer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only the key crosses the parcel; with the default argument the key is empty both before and
     * after a round trip.
     */
    class Activate(cckey: String = "") : CCActionParams(
        "activate",
        cckey = cckey,
        loud = true
    ) {

        constructor(parcel: Parcel) : this(
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cckey)
        }

        companion object CREATOR : Parcelable.Creator<Activate> {
            override fun createFromParcel(parcel: Parcel): Activate {
                return Activate(parcel)
            }

            override fun newArray(size: Int): Array<Activate?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Like Login, AddDevice and EnterPartnerCode, this carries only its name with loud true and
     * writes nothing to the parcel.
     */
    class Register() : CCActionParams(
        "register",
        loud = true
    ) {

        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<Register> {
            override fun createFromParcel(parcel: Parcel): Register {
                return Register(parcel)
            }

            override fun newArray(size: Int): Array<Register?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Login() : CCActionParams(
        "login",
        loud = true
    ) {

        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<Login> {
            override fun createFromParcel(parcel: Parcel): Login {
                return Login(parcel)
            }

            override fun newArray(size: Int): Array<Login?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same shape as RefreshSubscription apart from the action name: the token is the only field
     * written.
     */
    class EnterKey(accessToken: String = "") : CCActionParams(
        "enterkey",
        accessToken = accessToken,
        loud = true
    ) {

        constructor(parcel: Parcel) : this(
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(accessToken)
        }

        companion object CREATOR : Parcelable.Creator<EnterKey> {
            override fun createFromParcel(parcel: Parcel): EnterKey {
                return EnterKey(parcel)
            }

            override fun newArray(size: Int): Array<EnterKey?> {
                return arrayOfNulls(size)
            }
        }
    }

    class AddDevice() : CCActionParams(
        "adddevice",
        loud = true
    ) {

        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<AddDevice> {
            override fun createFromParcel(parcel: Parcel): AddDevice {
                return AddDevice(parcel)
            }

            override fun newArray(size: Int): Array<AddDevice?> {
                return arrayOfNulls(size)
            }
        }
    }

    class EnterPartnerCode() : CCActionParams(
        "enterpartnercode",
        loud = true
    ) {

        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel?, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<EnterPartnerCode> {
            override fun createFromParcel(parcel: Parcel): EnterPartnerCode {
                return EnterPartnerCode(parcel)
            }

            override fun newArray(size: Int): Array<EnterPartnerCode?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike Renew, RefreshSubscription and EnterKey, which also carry a token, this leaves loud
     * at the base default of false.
     */
    class Upgrade(accessToken: String = "") : CCActionParams(
        "upgrade",
        accessToken = accessToken
    ) {

        constructor(parcel: Parcel) : this(
            parcel.readString() ?: ""
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(accessToken)
        }

        companion object CREATOR : Parcelable.Creator<Upgrade> {
            override fun createFromParcel(parcel: Parcel): Upgrade {
                return Upgrade(parcel)
            }

            override fun newArray(size: Int): Array<Upgrade?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Like ResumeOnboarding and SeatTransfer, its action name begins with a capital letter, unlike
     * the lowercase names elsewhere; it writes nothing and keeps loud false.
     */
    class RefreshServiceResponse() : CCActionParams(
        "RefreshServiceResponse"
    ) {
        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<RefreshServiceResponse> {
            override fun createFromParcel(parcel: Parcel): RefreshServiceResponse {
                return RefreshServiceResponse(parcel)
            }

            override fun newArray(size: Int): Array<RefreshServiceResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Writes nothing, so after a round trip only the fixed name and the base defaults remain.
     */
    class ResumeOnboarding() : CCActionParams(
        "ResumeOnboarding"
    ) {
        constructor(parcel: Parcel) : this() {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<ResumeOnboarding> {
            override fun createFromParcel(parcel: Parcel): ResumeOnboarding {
                return ResumeOnboarding(parcel)
            }

            override fun newArray(size: Int): Array<ResumeOnboarding?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/** The receipts as one JSON string, the form in which a parcel and a request carry them. */
fun receiptsToJson(receipts: List<PurchaseReceipt>): String = Gson().toJson(receipts)

/** Reads the receipt list that [receiptsToJson] wrote at this position of the parcel. */
fun readReceipts(parcel: Parcel): List<PurchaseReceipt> =
    parcel.readString()?.let { Gson().fromJson<List<PurchaseReceipt>>(it, ReceiptListType().type) } ?: emptyList()
