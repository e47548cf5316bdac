package app.quavafen.di

import android.content.res.Configuration
import android.graphics.Rect
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.text.TextBlock
import app.core.SafeLog

/**
 * A [Tracker] that passes each new [TextBlock] to the fragment's callback and, if the callback
 * accepts its text, shows the block's bounds on the fragment's camera overlay.
 *
 * @param factory the [TextBlockTrackerFactory] that inflated this tracker
 */
class TextBlockTracker(val factory: TextBlockTrackerFactory) : Tracker<TextBlock>() {

    /**
     * Nothing is drawn unless the fragment has a callback and a camera source, the item is
     * non-null, and the callback accepts the text.
     */
    override fun onNewItem(id: Int, textBlock: TextBlock?) {
        SafeLog.debug("nlt", "New text block detected.")
        val fragment = factory.fragment
        fragment.callback?.also { callback ->
            val cameraSource = fragment.cameraSource
            if (cameraSource != null && textBlock != null) {
                val text = textBlock.value
                val isValidCard = callback.onTextDetected(text)
                if (isValidCard) {
                    with(fragment.cameraOverlay) {
                        borderBox = Rect(textBlock.boundingBox)
                        previewWidth = cameraSource.previewSize.width
                        previewHeight = cameraSource.previewSize.height
                        // Any orientation other than landscape is treated as portrait.
                        val isPortraitMode =
                            Configuration.ORIENTATION_LANDSCAPE != context.resources.configuration.orientation
                        if (isPortraitMode) {
                            // In portrait the preview width and height are swapped so they match
                            // the overlay's axes.
                            previewWidth = cameraSource.previewSize.height
                            previewHeight = cameraSource.previewSize.width
                        }
                        // postInvalidate can be called from a non-UI thread; invalidate cannot.
                        postInvalidate()
                    }
                }
            }
        }
    }
}
