/*
 * Declares an empty final class with no fields or methods.
 */
package d.e.rpc;

public final class Reserved {
}
