package com.pritario.appsdk

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity

import androidx.core.content.ContextCompat

import app.home.ViewModelHolder
import com.pritario.safesearch.R

/**
 * Helper class to overlay an icon with a Drawable
 *
 * @property viewModel view model that supplies the context
 */
class OverlayDrawableFunction(val viewModel: ViewModelHolder) : (Drawable, Int) -> Drawable {

    /**
     * overlays drawable with drawableId, placed in the bottom end corner
     *
     * @param overlayWith drawable to overlay
     * @param drawableId id of drawable to overlay over
     * @return overlayed drawable
     */
    override operator fun invoke(overlayWith: Drawable, drawableId: Int): Drawable {
        with(viewModel.context) {
            // Throws if drawableId resolves to no drawable.
            val drawable = ContextCompat.getDrawable(this, drawableId)!!
            val iconSize = resources.getDimensionPixelSize(R.dimen.appsdk_hamburger_icon_size)
            val inset = resources.getDimensionPixelSize(R.dimen.appsdk_hamburger_overlay_inset)
            val overlaySize = resources.getDimensionPixelSize(R.dimen.appsdk_hamburger_overlay_size)

            // Layer order sets the drawing order: index 0 is the base icon and index 1 is painted
            // over it.
            val ld = LayerDrawable(arrayOf(overlayWith, drawable))
            // The per-layer size, inset and gravity setters need API level 23.
            ld.setLayerSize(0, iconSize, iconSize)
            ld.setLayerSize(1, overlaySize, overlaySize)
            // The overlay is pulled in from the bottom and right edges by the same inset.
            ld.setLayerInsetBottom(1, inset)
            ld.setLayerInsetRight(1, inset)
            ld.setLayerGravity(1, Gravity.BOTTOM or Gravity.END)
            return ld
        }
    }
}
