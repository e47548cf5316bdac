/*
 * On each emission, rebuilds entryPoints from the defaults plus the new items, logs the count and
 * refreshes the drawer.
 */
package app.home

import androidx.lifecycle.Observer

import app.core.SafeLog

import com.pritario.appsdk.EntryPoint
import com.pritario.appsdk.NavDrawerFragment

import java.util.ArrayList

internal class NavDrawerUpdater(
    private val fragment: NavDrawerFragment,
    private val entryPoints: MutableSet<EntryPoint>,
    private val defaultItems: ArrayList<EntryPoint>
) : Observer<List<EntryPoint>> {
    override fun onChanged(menuInflatedItems: List<EntryPoint>?) {
        // Clearing first drops items from earlier emissions. An item equal to a default is kept
        // once, because entryPoints is a set.
        entryPoints.clear()
        entryPoints.addAll(defaultItems)
        entryPoints.addAll(menuInflatedItems!!)
        SafeLog.debug(
            "NavDrawerFragment",
            "Entry Point Count: ${entryPoints.size}. New drawer menu items: $menuInflatedItems"
        )
        fragment.refreshDrawer(entryPoints)
    }
}
