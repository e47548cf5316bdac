/*
 * Declares an empty final class with no declared members.
 */
package app.config.ids;

public final class IdHolder {
}
