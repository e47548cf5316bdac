package app.di.module

import com.android.volley.RequestQueue
import dagger.Component

/**
 * Dagger generates DaggerQuavaFenComponent with a builder setter for each listed module.
 */
@Component(
        modules = [EmptyModule::class,
            AppContextHolder::class]
)
interface QuavaFenComponent {
    fun createRequestQueue(): RequestQueue
}
