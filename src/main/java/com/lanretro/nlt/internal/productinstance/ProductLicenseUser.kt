/*
 * Each invocation returns a fresh License.Marker2 object with no members of its own.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.nlt.License

internal class ProductLicenseUser(private val productLicense: LicenseModel) : (() -> License.Marker2) {
    override fun invoke(): License.Marker2 {
        return object : License.Marker2 {}
    }
}
