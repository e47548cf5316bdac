/*
 * Declares an empty internal marker class that has no members or behavior.
 */
package app.datafile

internal class EmptyMarker2
