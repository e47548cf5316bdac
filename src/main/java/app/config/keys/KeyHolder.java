/*
 * Declares an empty final class with no declared members.
 */
package app.config.keys;

public final class KeyHolder {
}
