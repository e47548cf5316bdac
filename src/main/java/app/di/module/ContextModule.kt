/*
 * A Dagger module that holds the Context given to its constructor.
 */
package app.di.module

import android.content.Context
import dagger.Module

@Module
open class ContextModule(val context: Context)
