package app.navigation.dialog

import androidx.navigation.fragment.DialogFragmentNavigator
import app.navigation.Destination
import app.navigation.DestinationMarker

@DestinationMarker
class DialogDestination : Destination<DialogFragmentNavigator.Destination>()
