package com.pritario.widgets

/**
 * The buttons of a pop-up view: two in the horizontal row, three in the vertical column.
 */
enum class ButtonType {
    H_BUTTON1,
    H_BUTTON2,
    V_BUTTON1,
    V_BUTTON2,
    V_BUTTON3
}
