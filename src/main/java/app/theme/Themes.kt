/*
 * Groups a nested ContextThemeWrapper subclass, built through the no-argument constructor, and an
 * empty constants class.
 */
package app.theme

import android.view.ContextThemeWrapper

class Themes {

    class ThemeWrapper : ContextThemeWrapper()

    class ThemeConstants {}
}
