/*
 * Gson maps the package name and the selector configs from JSON. browserConfigList is transient,
 * so code must fill it in after parsing.
 */
package app.browser.detect

import com.google.gson.annotations.SerializedName
import com.lanretro.accessibilityhelper.JsonSelectConfig

internal class AppWindowSearchConfig constructor()
{
    @SerializedName("packageName")
    private val packageName: String? = null

    @SerializedName("appWindowSearchConfigJsons")
    val configFiles: List<JsonSelectConfig>? = null

    @Transient
    @JvmField
    var browserConfigList: BrowserConfigList? = null

    fun getPackageName(): String?
    {
        return this.packageName
    }

    internal class BrowserConfigList
    {
        @SerializedName("browserConfigs")
        var configs: List<BrowserUrlResolver>? = null
    }

    companion object
}
