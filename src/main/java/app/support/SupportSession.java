/*
 * Declares an empty class with no fields, methods or constructors.
 */
package app.support;

public class SupportSession {
}
