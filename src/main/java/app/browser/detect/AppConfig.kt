/*
 * Holds a list of config JSON strings read by Gson, exposed read-only through appConfigJsons.
 */
package app.browser.detect

import com.google.gson.annotations.SerializedName

internal class AppConfig constructor()
{
    @SerializedName("appConfigJsons")
    private val appConfigJsonsValue: List<String>? = null

    val appConfigJsons: List<String>? get()
    {
        return this.appConfigJsonsValue
    }

    companion object
}
