/*
 * A Dagger component built from ContextModule that exposes a DataFileFactory through
 * createComponentObject.
 */
package app.di.module

import app.datafile.DataFileFactory
import dagger.Component

@Component(
        modules = [ContextModule::class
        ]
)
interface ProductInstanceComponent {
    fun createComponentObject(): DataFileFactory
}
