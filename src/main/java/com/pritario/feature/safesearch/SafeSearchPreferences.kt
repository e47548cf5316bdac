package com.pritario.feature.safesearch

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The user's safe search choices: the search bar, shortcut and widget hints, the browser overlay
 * switch and how far the promo and the browser setup have gone.
 */
class SafeSearchPreferences(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("safesearch_preferences", Context.MODE_PRIVATE)

    private val promoShownLiveData = MutableLiveData(promoShown)

    /**
     * Once set, the promo counts as done; the value is also sent to [promoStatus].
     */
    var promoShown: Boolean
        get() = sharedPreferences.getBoolean(KEY_PROMO_SHOWN, false)
        set(value) {
            sharedPreferences.edit().putBoolean(KEY_PROMO_SHOWN, value).apply()
            promoShownLiveData.value = value
        }

    /** The browser overlay switch; on until the user or the settings screen turns it off. */
    val isEnabled: Boolean
        get() = isBrowsersEnabled()

    fun promoStatus(): LiveData<Boolean> = promoShownLiveData

    fun isBrowsersEnabled(): Boolean = sharedPreferences.getBoolean(KEY_BROWSERS, true)

    fun isSafeSearchEnabled(): Boolean = isBrowsersEnabled()

    fun setBrowserEnabled(enabled: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_BROWSERS, enabled).apply()
    }

    /** True once the user has added the search bar notification. */
    fun isSearchbarAdded(): Boolean = sharedPreferences.getBoolean(KEY_SEARCHBAR, false)

    fun isSearchBarEnabled(): Boolean = isSearchbarAdded()

    /** The search bar notification is shown again (at start) when the user had added it. */
    fun shouldRestoreSearchbar(): Boolean = isSearchbarAdded()

    fun setBrowserPromoClicked(clicked: Boolean) {
        sharedPreferences.edit().putBoolean(KEY_BROWSER_PROMO_CLICKED, clicked).apply()
    }

    /** True once the user has gone through the browser setup from the promo. */
    fun isPermissionSetupCompleted(): Boolean = sharedPreferences.getBoolean(KEY_BROWSER_PROMO_CLICKED, false)

    private companion object {
        const val KEY_SEARCHBAR = "searchbar"
        const val KEY_BROWSERS = "browsers"
        const val KEY_PROMO_SHOWN = "promo_shown"
        const val KEY_BROWSER_PROMO_CLICKED = "browser_promo_clicked"
    }
}
