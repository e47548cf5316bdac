package app.navigation.condition

/**
 * Conditions of navigation; a [Checkable] answers whether its condition holds now.
 */
class ConditionConfig {
    interface Checkable {
        fun check(): Boolean
    }
}
