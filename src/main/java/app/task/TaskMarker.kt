/*
 * An empty class declaring no fields, methods or constructor parameters.
 */
package app.task

class TaskMarker {
}
