package app.browser.detect

import android.content.ComponentName
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import com.lanretro.accessibilityhelper.AccessibilityHelper
import com.lanretro.accessibilityhelper.WindowConfig

/**
 * One entry of a browser's "browserConfigs" json (also called the browser config): the window
 * config that finds the browser's address bar, and the search string typed into it.
 */
class BrowserUrlResolver {
    var windowConfig: WindowConfig? = null

    class BrowserMatch(val searchString: String?, val bounds: Rect)

    /**
     * Reads the window config against the browser's own resources; false when it is missing or
     * invalid.
     */
    fun isValid(context: Context, resources: Resources): Boolean =
        windowConfig?.readConfig(context, resources) == true

    /**
     * Matches the window of [componentName] and returns the text of the first configured node
     * that has any, with the window's bounds on screen; null when the window does not match.
     */
    fun resolve(componentName: ComponentName, helper: AccessibilityHelper, component: BrowserOverlayComponent): BrowserMatch? {
        val config = windowConfig ?: return null
        if (!config.matchNodes(componentName, helper)) {
            return null
        }
        try {
            val nodes = (config.viewIdMatchedNodes.orEmpty() + config.formatStringMatchedNodes.orEmpty() +
                    config.classNameMatchedNodes.orEmpty().flatten())
            val node = nodes.firstOrNull { !it?.text.isNullOrEmpty() } ?: return null
            // The overlay opens its search in the browser it was shown over.
            component.browserPackage = componentName.packageName
            val bounds = Rect()
            (helper.rootNode ?: node).getBoundsInScreen(bounds)
            return BrowserMatch(node.text.toString(), bounds)
        } finally {
            config.recycleMatchedNodes()
        }
    }
}
