/*
 * A Dagger factory that supplies the application context of a ContextModule's Context, either
 * through the instance get() or through the static provideApplicationContext.
 */
package app.di.module

import android.content.Context
import dagger.internal.Factory

class ContextProvider(private val module: ContextModule) : Factory<Context> {
    companion object {
        @JvmStatic
        fun provideApplicationContext(context: ContextModule): Context {
            return context.context.applicationContext
        }
    }

    override fun get(): Context {
        return module.context.applicationContext
    }
}
