/*
 * Declares an open, empty BaseHolder that other classes can extend.
 */
package app.home

open class BaseHolder {
}
