/*
 * A Dagger module with no members, listed among QuavaFenComponent's modules.
 */
package app.di.module

import dagger.Module

@Module
open class EmptyModule()
