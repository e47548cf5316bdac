package app.quavafen.di

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.text.TextBlock
import com.lanretro.nlt.internal.quavafen.OcrScanFragment

/**
 * A Factory that creates a [TextBlockTracker] per each detected text
 *
 * @param fragment the [OcrScanFragment] that initiates the scan process
 */
class TextBlockTrackerFactory(val fragment: OcrScanFragment) : MultiProcessor.Factory<TextBlock> {
    /**
     * Every detected item gets a fresh tracker. The item is ignored, and all trackers share this
     * factory's fragment.
     */
    override fun create(item: TextBlock?): Tracker<TextBlock> {
        return TextBlockTracker(this)
    }
}
