package app.quavafen.di

import android.net.Uri
import com.lanretro.javascriptbridge.JavaScriptBridge
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity

/**
 * A listener class for JavaScriptBridge that supplies the API handlers and checks the allowed domains.
 *
 * @property activity The activity that implements the API handlers.
 */
class JsBridgeListener(private val activity: QuavaFenActivity) : JavaScriptBridge.Listener {

    /**
     * Defines the list of APIs exposed to the web page.
     *
     * @return the API handlers
     */
    override fun getJavaScriptApiHandlers(): MutableList<Any> {
        // Each handler is an inner-class instance bound to this activity.
        val list = mutableListOf<Any>()
        list += activity.ProductAction()
        list += activity.JSJobProcessor()
        list += activity.JsUiAction()
        list += activity.JSDeviceInfoAction()
        list += activity.MachineIdAction()
        list += activity.JSLicenseAction()
        list += activity.OxygenAction()
        return list
    }

    /**
     * Called each time that an API is called. We check the host of the loaded page against the allowed domains
     * to determine if we should allow that API to run.
     *
     * @param jsApi The api to be determined by its name on the javascript side.
     * @return Return true if the page host is allowed and false otherwise
     */
    override fun shouldExecuteJavaScriptApi(jsApi: String): Boolean {

        val url = Uri.parse(this.activity.webView.url)
        val domain = url.host

        // A URL with no host, for example a data: URL, lets no API run.
        return if (null != domain) {
            // allowedDomains is read on every call.
            this.activity.allowedDomains
                    .contains(domain)
        } else false
    }
}
