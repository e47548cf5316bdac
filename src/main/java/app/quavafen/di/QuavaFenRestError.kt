/*
 * Gson model of a REST error with action, data, status and guid. Only guid may be null.
 */
package app.quavafen.di

import com.google.gson.annotations.SerializedName

data class QuavaFenRestError(
    @SerializedName("action") val action: String = "",
    @SerializedName("data") val data: String = "",
    @SerializedName("status") val status: Int = 0,
    @SerializedName("guid") val guid: String? = ""
)
