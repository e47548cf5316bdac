package app.navigation

import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.navigation.NavArgs
import java.lang.reflect.Method
import kotlin.reflect.KClass

object ReflectionCache {
    @JvmField
    val methodCache = ArrayMap<KClass<out NavArgs>, Method>()
    @JvmField
    val bundleClasses = arrayOf(Bundle::class.java)
}
