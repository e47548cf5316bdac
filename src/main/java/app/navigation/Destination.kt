package app.navigation

/**
 * Open and generic so each subclass fixes D to its own DestinationNode type.
 */
@DestinationMarker
open class Destination<D : DestinationNode>
