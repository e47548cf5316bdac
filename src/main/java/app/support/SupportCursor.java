/*
 * Declares an empty class; it currently holds no state or behavior.
 */
package app.support;

public class SupportCursor {
}
