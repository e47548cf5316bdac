/*
 * Declares an empty EmptyHolder with only a no-argument constructor.
 */
package app.home

class EmptyHolder() {
}
