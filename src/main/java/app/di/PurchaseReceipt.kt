/*
 * Gson-mapped receipt holding the purchase JSON from key "data" and its "signature".
 */
package app.di

import com.google.gson.annotations.SerializedName

data class PurchaseReceipt(
        @SerializedName("data") val purchaseJson: String = "",
        @SerializedName("signature") val signature: String = ""
)
