/*
 * Declares an empty final class with no fields or methods.
 */
package d.e.types;

public final class Reserved {
}
