package app.navigation.dialog

import app.navigation.Destination
import app.navigation.DestinationMarker

@DestinationMarker
class FragmentDestination : Destination<FragmentNavHolder.Entry>()
