/*
 * Three ordered states a product instance can be in.
 */
package com.lanretro.nlt.internal.productinstance

enum class ProductInstanceState {
    EMPTY,
    PENDING,
    COMPLETE
}
