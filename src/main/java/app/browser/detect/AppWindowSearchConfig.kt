package app.browser.detect

import com.google.gson.annotations.SerializedName
import com.lanretro.accessibilityhelper.JsonSelectConfig

internal class AppWindowSearchConfig constructor()
{
    @SerializedName("packageName")
    private val packageName: String? = null

    @SerializedName("appWindowSearchConfigJsons")
    private val appWindowSearchConfigs: List<JsonSelectConfig>? = null

    /**
     * Transient, so Gson neither reads nor writes it; it has to be set in code after parsing.
     */
    @Transient
    @JvmField
    var browserConfigs: BrowserConfigHolder? = null

    fun getPackageName(): String?
    {
        return this.packageName
    }

    internal class BrowserConfigHolder
    {
        @SerializedName("browserConfigs")
        var browserConfigs: List<BrowserUrlResolver>? = null
    }

    companion object
}
