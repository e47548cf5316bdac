/*
 * Groups the status types a feature reports: entitlement and setup states as enums, alert levels
 * as a sealed class with value-style equality, and empty marker classes.
 */
package com.pritario.appsdk

import java.util.Objects

/**
 * Status types that a feature reports.
 */
class FeatureStatus {

    enum class Entitlement {
        ENABLED,
        DISABLED,
        HIDDEN
    }

    enum class Setup {
        REQUIRED,
        DONE
    }

    /**
     * Alert level of a feature. Two levels are equal when their description text and hash tags match.
     */
    sealed class AlertLevel(val description: () -> String, val hashTags: String) {

        /**
         * The description lambda runs once, at construction, and this cached text is what equals
         * and hashCode use.
         */
        val text: String = description()

        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            // The check is against AlertLevel, not the subclass, so HIGH({ "x" }, "#a") equals
            // MEDIUM({ "x" }, "#a").
            return if (other is AlertLevel) {
                this.text == other.text && this.hashTags == other.hashTags
            } else false
        }

        override fun hashCode(): Int {
            // Hashes the same two fields that equals compares, so equal levels land in the same
            // hash bucket.
            return Objects.hash(text, hashTags)
        }

        /**
         * With the defaults, text and hash tags are both empty, so HIGH() equals NONE().
         */
        class HIGH(description: () -> String = { "" }, hashTags: String = "") : AlertLevel(description, hashTags)
        class MEDIUM(description: () -> String = { "" }, hashTags: String = "") : AlertLevel(description, hashTags)
        class LOW(description: () -> String = { "" }, hashTags: String = "") : AlertLevel(description, hashTags)
        class NONE(description: () -> String = { "" }, hashTags: String = "") : AlertLevel(description, hashTags)
        class NEUTRAL(description: () -> String = { "" }, hashTags: String = "") : AlertLevel(description, hashTags)
    }

    open class FeatureStatusMarkerE
    class FeatureStatusMarkerF
    open class FeatureStatusMarkerC
    open class FeatureStatusMarkerD
    class FeatureStatusMarkerB
}
