/*
 * Each call returns a new License.Marker implementation that declares no members of its own.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.nlt.License

internal class ProductLicensePaidState(private val productLicense: LicenseModel) : () -> License.Marker {
    override fun invoke(): License.Marker {
        return object : License.Marker {}
    }
}
