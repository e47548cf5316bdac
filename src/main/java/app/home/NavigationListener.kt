/*
 * Destination change listener that throws NullPointerException on every navigation, whatever the
 * destination or arguments.
 */
package app.home

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

class NavigationListener : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        throw NullPointerException()
    }
}
