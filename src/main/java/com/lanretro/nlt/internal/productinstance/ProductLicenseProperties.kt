/*
 * A singleton function that returns the properties of a newly constructed PropertyManager on each
 * call.
 */
package com.lanretro.nlt.internal.productinstance

import com.lanretro.propertymanager.PropertyManager
import java.util.Properties

object ProductLicenseProperties : (() -> Properties) {
    override fun invoke(): Properties {
        return PropertyManager().getProperties()
    }
}
