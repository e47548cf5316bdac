package com.pritario.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.cardview.widget.CardView

/**
 * Card of a card list. A tap on the card runs its action.
 */
class CardSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CardView(context, attrs, defStyle) {

    /** The kind of item the card shows, as the adapter's CardItem.type names it. */
    var type: String? = null

    var actionClickListener: OnClickListener? = null
        set(value) {
            field = value
            setOnClickListener(value)
        }
}
