package app.link

import androidx.fragment.app.Fragment

/**
 * onClicked gets a nullable Fragment, so handlers must accept null.
 */
data class Link(val text: String, val onClicked: (Fragment?) -> Unit)
