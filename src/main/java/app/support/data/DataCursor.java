/*
 * Declares an empty class with no fields, methods or constructors.
 */
package app.support.data;

public class DataCursor {
}
