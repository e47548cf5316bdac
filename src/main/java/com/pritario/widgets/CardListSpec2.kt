package com.pritario.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritario.safesearch.R

/**
 * Card holding a list, with an icon (R.id.card_icon) in its corner.
 */
class CardListSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CardView(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.layout_card_list_spec2, this)
        findViewById<RecyclerView>(R.id.card_list_recycler_view).layoutManager = LinearLayoutManager(context)
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        findViewById<RecyclerView>(R.id.card_list_recycler_view).adapter = adapter
    }

    fun setIconClickListener(listener: OnClickListener?) {
        findViewById<ImageView>(R.id.card_icon).setOnClickListener(listener)
    }
}
