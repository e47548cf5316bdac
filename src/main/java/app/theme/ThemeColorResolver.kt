package app.theme

import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat

object ThemeColorResolver {
    /**
     * Resolves a theme attribute (such as R.attr.textLinkColorLight) to a color from the view's
     * theme. A value that is no attribute of that theme is taken as a color already and returned.
     */
    @JvmStatic
    fun resolveColor(view: View, attrOrColor: Int): Int {
        val value = TypedValue()
        if (!view.context.theme.resolveAttribute(attrOrColor, value, true)) {
            return attrOrColor
        }
        return if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) {
            value.data
        } else {
            ContextCompat.getColor(view.context, value.resourceId)
        }
    }
}
