package app.link

import h.b.z0

/**
 * Starts null; readers must handle value before anything assigns it.
 */
class StateHolder {
    var value: z0<Unit>? = null
}
