package app.di.module

import dagger.Component

/**
 * Dagger generates DaggerQuavaFenComponent with a builder setter for each listed module.
 */
@Component(
        modules = [EmptyModule::class,
            AppContextHolder::class]
)
interface QuavaFenComponent
