/*
 * Declares an empty AppStateHolder with only a no-argument constructor.
 */
package app.home

class AppStateHolder() {
}
