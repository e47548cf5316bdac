package app.browser.detect

import androidx.viewpager2.widget.ViewPager2
import com.pritario.feature.safesearch.PromoViewPagerFragment

/**
 * Callback used when page view changes. This is used to keep flow of view pager in LTR or in RTL.
 */
class PromoPageChangeListener(private val fragment: PromoViewPagerFragment)
    : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        var updatedIndex = position

        // In RTL only the two end pages swap: with 4 pages, position 3 becomes dot 0 and position
        // 0 becomes dot 3; middle positions pass through unchanged.
        if (fragment.isRtl()) {
            updatedIndex = when (position) {
                fragment.pageCount - 1 -> 0 // we want from index 0 to last index
                0 -> fragment.pageCount - 1 // we want from last index to index 0
                else -> position
            }
        }
        fragment.updatePaginationDots(updatedIndex)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // no-op
    }
    override fun onPageSelected(position: Int) {
        // no-op
    }
}
