/*
 * Declares an empty holder class that contains an empty nested SafeSearchFlag class.
 */
package app.browser.detect

internal class SafeSearchHolder
{

    class SafeSearchFlag
}
