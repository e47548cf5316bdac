package app.link

import androidx.fragment.app.Fragment

/**
 * onClicked gets the fragment that shows the link.
 */
data class Link(val text: String, val onClicked: (Fragment) -> Unit)
