/*
 * A Dagger factory that ignores its AppContextHolder and returns LicenseManager.instance on every
 * get().
 */
package app.di.module

import com.lanretro.drm.malt.license.LicenseManager
import dagger.internal.Factory

class LicenseManagerProvider(private val module: AppContextHolder) : Factory<LicenseManager> {
    override fun get(): LicenseManager {
        return LicenseManager.instance
    }
}
