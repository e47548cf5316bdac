/*
 * Builds the ordered list of safe-search settings tiles shown on a settings screen from managed
 * feature preferences. The "safe_search" feature results are loaded once at construction. They are
 * switch-mapped through ManagedSettingsMapper into a preference object, and each new value is
 * mapped into a fresh tile list, so the list is rebuilt whenever those preferences change. A
 * managed key hides its tile only when it is explicitly false. The browser tile also depends on
 * the installed browser versions and on the accessibility and overlay permissions, checked through
 * SafeSearchUtils and SafeSearchHelper.
 */
package app.browser.detect

import android.app.Application
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.pritario.appsdk.App
import com.pritario.safesearch.R

class SafeSearchSettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Display data for one tile, where null means unset. The var fields let the browser tile be
     * filled in after construction with either a checked state or a setup button.
     */
    data class SettingsTile(
        @StringRes val titleResId: Int? = null,
        @StringRes val subtitleResId: Int? = null,
        @StringRes var buttonResId: Int? = null,
        @DrawableRes var imageRes: Int? = null,
        var isChecked: Boolean? = null,
        @StringRes var actionButtonResId: Int? = null,
        @StringRes val extraId: Int = 0
    )

    val app = getApplication<App>()
    private val propertyResults = (application.applicationContext as App).loadFeatures(setOf("safe_search"))
    private val managedPreferences = Transformations.switchMap(propertyResults, ManagedSettingsMapper)

    val settingsTiles: LiveData<List<SettingsTile>> = Transformations.map(managedPreferences) { preferences ->
        val list = mutableListOf<SettingsTile>()
        if (SafeSearchUtils().hasSupportedBrowser(app)) {
            // Three-valued check: the tile is shown when the key is absent, JSON null or true, and
            // only an explicit false hides it. For example, {"search_browsers": false} removes the
            // tile, while {} keeps it.
            if (preferences.get("search_browsers")?.takeIf { !it.isJsonNull }?.asBoolean != false) {
                val browsersSettingsTile = SettingsTile(
                    titleResId = R.string.safesearch_settings_browsers_title,
                    subtitleResId = R.string.safesearch_settings_browsers_subtitle,
                    extraId = R.string.safesearch_settings_browsers_title
                )
                // With both permissions in place, the tile shows a switch bound to the stored
                // browsers preference. Otherwise it shows a setup button and isChecked stays null.
                if (isBrowserSupported()) {
                    browsersSettingsTile.isChecked =
                        SafeSearchHelper.instance.findSafeSearchFeature(app)?.safeSearchPreferences?.isBrowsersEnabled()
                } else {
                    browsersSettingsTile.buttonResId = R.string.safesearch_settings_browsers_setup
                }
                list.add(browsersSettingsTile)
            }
        }
        /**
         * Same absent-or-true rule as above. isChecked stays null when SafeSearchHelper finds no
         * safe-search feature.
         */
        if (preferences.get("search_bar")?.takeIf { !it.isJsonNull }?.asBoolean != false) {
            list.add(
                SettingsTile(
                    titleResId = R.string.safesearch_settings_searchbar_title,
                    subtitleResId = R.string.safesearch_settings_searchbar_subtitle,
                    isChecked = SafeSearchHelper.instance.findSafeSearchFeature(app)?.safeSearchPreferences?.isSearchBarEnabled(),
                    extraId = R.string.safesearch_settings_searchbar_title
                )
            )
        }
        if (preferences.get("search_shortcut")?.takeIf { !it.isJsonNull }?.asBoolean != false) {
            list.add(
                SettingsTile(
                    titleResId = R.string.safesearch_settings_shortcut_title,
                    subtitleResId = R.string.safesearch_settings_shortcut_subtitle,
                    buttonResId = R.string.safesearch_settings_shortcut_button,
                    extraId = R.string.safesearch_settings_shortcut_title
                )
            )
        }
        /**
         * The widget and clear-history tiles are not controlled by managed preferences and always
         * come last, in this order.
         */
        list.add(
            SettingsTile(
                titleResId = R.string.safesearch_settings_widget_title,
                subtitleResId = R.string.safesearch_settings_widget_subtitle,
                buttonResId = R.string.safesearch_settings_widget_button,
                extraId = R.string.safesearch_settings_widget_title
            )
        )
        list.add(
            SettingsTile(
                actionButtonResId = R.string.safesearch_settings_clear_history,
                extraId = R.string.safesearch_settings_clear_history
            )
        )
        list
    }

    /**
     * Check both the Accessibility Service and the Overlay Permission
     */
    fun isBrowserSupported() : Boolean {
        // The overlay permission counts as missing only when a supported browser is installed, so
        // without one only the accessibility service decides the result.
        return SafeSearchHelper.instance.isAccessibilityServiceEnabled(app, app.packageName) && !SafeSearchUtils().isOverlayPermissionMissing(app)
    }
}
