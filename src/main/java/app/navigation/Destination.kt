package app.navigation

import androidx.navigation.NavDestination

/**
 * Open and generic so each subclass fixes D to its own NavDestination type.
 */
@DestinationMarker
open class Destination<D : NavDestination>
