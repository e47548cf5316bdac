/*
 * A Dagger module that holds the Context passed to its constructor.
 */
package app.di.module

import android.content.Context
import dagger.Module

@Module
open class AppContextHolder(val context: Context)
