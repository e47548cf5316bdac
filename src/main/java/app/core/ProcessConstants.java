/*
 * Declares an empty final class; it has no members to maintain.
 */
package app.core;

public final class ProcessConstants {
}
