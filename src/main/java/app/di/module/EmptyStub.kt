/*
 * A class with no members of its own, beyond what Kotlin supplies to every class.
 */
package app.di.module

class EmptyStub
