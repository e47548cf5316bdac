/*
 * Declares an interface with no members, holding only an empty nested EntryPointHolder class.
 */
package app.home

interface EntryPointSource
{
    class EntryPointHolder
}
