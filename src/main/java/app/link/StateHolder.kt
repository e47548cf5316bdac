/*
 * Holds one mutable nullable Deferred<Unit>, which stays null until assigned.
 */
package app.link

import kotlinx.coroutines.Deferred

class StateHolder {
    var value: Deferred<Unit>? = null
}
