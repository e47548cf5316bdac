/*
 * Keeps one lazily created ConnectComponentFactory in its companion object and builds two
 * components from a caller's Context. The QuavaFenComponent is an AppComponent whose builder
 * receives an EmptyModule and an AppContextHolder. The ProductInstanceComponent is a
 * ComponentFactory whose builder receives a ContextModule. Every call builds a new component
 * around the given Context.
 */
package app.di.module

import android.content.Context

open class ConnectComponentFactory {
    companion object {
        private var instance: ConnectComponentFactory? = null

        fun getInstance(): ConnectComponentFactory {
            if (instance == null) {
                instance = ConnectComponentFactory()
            }

            return instance!!
        }
    }

    fun createQuavaFenComponent(context: Context): QuavaFenComponent {
        return AppComponent(AppComponent.AppComponentBuilder().apply {
            emptyModule = EmptyModule()
            module = AppContextHolder(context)
        })
    }

    fun createProductInstanceComponent(context: Context): ProductInstanceComponent {
        return ComponentFactory(ComponentFactory.ComponentBuilder().apply { module = ContextModule(context) })
    }
}
