/*
 * Declares an empty final class with no members at all.
 */
package app.support;

public final class SupportConstants {
}
