package app.navigation.dialog

import androidx.navigation.fragment.FragmentNavigator
import app.navigation.Destination
import app.navigation.DestinationMarker

@DestinationMarker
class FragmentDestination : Destination<FragmentNavigator.Destination>()
