/*
 * A Dagger factory that returns the application context of the Context held by its
 * AppContextHolder.
 */
package app.di.module

import android.content.Context
import dagger.internal.Factory

class ApplicationContextProvider(private val module: AppContextHolder) : Factory<Context> {
    override fun get(): Context {
        return module.context.applicationContext
    }
}
