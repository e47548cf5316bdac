/*
 * Declares a class with no body, members or state.
 */
package app.iter

class ReadOnlyMarker
