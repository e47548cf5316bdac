/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package app.license.util;

public interface Marker {
}
