/*
 * Gson model of the country lookup reply, mapped from the CountryCode and isEmbargo keys.
 */
package app.welraren

import com.google.gson.annotations.SerializedName

data class CountryEmbargoInfo(
    @SerializedName("CountryCode")
    var countryCode: String,
    @SerializedName("isEmbargo")  var isEmbargo: Boolean
)
