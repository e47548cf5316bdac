/*
 * Open Destination node typed to NavGraph; subclasses may extend it.
 */
package app.navigation

import androidx.navigation.NavGraph

@DestinationMarker
open class ActivityDestination : Destination<NavGraph>()
