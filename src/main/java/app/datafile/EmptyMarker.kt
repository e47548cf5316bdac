/*
 * Declares an empty class with no members or behavior.
 */
package app.datafile

class EmptyMarker
