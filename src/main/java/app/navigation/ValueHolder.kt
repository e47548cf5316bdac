package app.navigation

import androidx.navigation.NavArgs

class ValueHolder<Args : NavArgs> : Lazy<Args> {
    /**
     * Both members always throw NullPointerException, so nothing may read this Lazy.
     */
    override val value: Args get() = throw NullPointerException()

    override fun isInitialized(): Boolean = throw NullPointerException()
}
