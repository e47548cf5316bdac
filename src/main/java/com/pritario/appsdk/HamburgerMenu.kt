package com.pritario.appsdk

/**
 * HamburgerMenu interface
 */
interface HamburgerMenu {
    class HamburgerMenuMarker
    /**
     * Priority of the dot drawn over the hamburger icon.
     *
     * @property value numeric priority
     */
    enum class DotOverlayPriority(val value: Int) {
        /**
         * Values do not follow urgency: HIGH is 1, MEDIUM is 2.
         */
        NONE(0), HIGH(1), MEDIUM(2)
    }
}
