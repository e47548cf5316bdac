package app.navigation.condition

/**
 * Wraps the lambda as is. check() runs condition again on every call and never caches the result.
 */
class ConditionCheck(@JvmField val condition: () -> Boolean) : ConditionConfig.Checkable {
    override fun check(): Boolean = condition()
}
