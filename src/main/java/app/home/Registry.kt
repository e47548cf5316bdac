/*
 * Declares a Registry interface holding only an empty nested Placeholder class.
 */
package app.home

interface Registry {
    class Placeholder
}
