/*
 * Exposes SKU data as a SubscriptionInfo, recomputed on each property read. Title and currency
 * pass "sku.x" and the vendor SKU through Base16.btoi. Description and sku fall back to "" when
 * null.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.LicenseModel
import com.lanretro.crypto.t8.Base16
import com.lanretro.nlt.License

internal class ProductLicenseSku(private val productLicense: LicenseModel) : (() -> License.SubscriptionInfo) {
    override fun invoke(): License.SubscriptionInfo {
        return object : License.SubscriptionInfo {
            override val title: String
                get() = Base16.btoi(productLicense.properties.getProperty("sku.x")).toString()
            override val description: String
                get() = productLicense.licenseInfo.getStringValue("PRODUCTSERIAL") ?: ""
            override val price: String
                get() = productLicense.let {
                    val price = it.licenseInfo.getStringValue("VSKUp")

                    // A null or empty VSKUp falls back to the "skup" property, and if that is null
                    // too, the elvis below returns "".
                    if (price.isNullOrEmpty()) {
                        it.properties.getProperty("skup")
                    } else {
                        price
                    }
                } ?: ""
            override val sku: String
                get() = productLicense.properties.getProperty("sku.m") ?: ""
            override val currency: String
                get() = Base16.btoi(productLicense.licenseInfo.getVendorSku()).toString()
        }
    }
}
