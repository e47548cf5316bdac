package app.home

import com.pritario.appsdk.HamburgerMenu

// Maps each DotOverlayPriority ordinal to the branch index used when switching on it.
object DotOverlayPriorityMap {
    /**
     * Priorities not listed stay 0, the IntArray default. HIGH maps to 1 and MEDIUM maps to 2.
     */
    @JvmField
    val ordinalToBranch = IntArray(HamburgerMenu.DotOverlayPriority.values().size).apply {
        this[HamburgerMenu.DotOverlayPriority.HIGH.ordinal] = 1
        this[HamburgerMenu.DotOverlayPriority.MEDIUM.ordinal] = 2
    }
}
