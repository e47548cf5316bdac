/*
 * Provides a suspending refresh entry point that reads neither argument and ends every call by
 * throwing.
 */
package com.lanretro.nlt

import app.di.CoreDataLaunchObserver
import app.datafile.ProductCoreData

/**
 * Always fails with a [NullPointerException].
 */
suspend fun refreshFeatureSettings(
    observer: CoreDataLaunchObserver,
    productCoreData: ProductCoreData
) {
    throw NullPointerException()
}
