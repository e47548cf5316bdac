/*
 * Declares an empty final class with no fields or methods.
 */
package d.e.spoc;

public final class Reserved {
}
