package app.navigation

import android.os.Bundle
import java.lang.reflect.Method
import kotlin.reflect.KClass

object ReflectionCache {
    @JvmField
    val methodCache = c.g.a<KClass<out Arguments>, Method>()
    @JvmField
    val bundleClasses = arrayOf(Bundle::class.java)
}
