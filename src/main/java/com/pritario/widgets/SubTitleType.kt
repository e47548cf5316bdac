/*
 * Names two subtitle kinds, a big one and a small one.
 */
package com.pritario.widgets

enum class SubTitleType {
    SubTitleTypeBig,
    SubTitleTypeSmall
}
