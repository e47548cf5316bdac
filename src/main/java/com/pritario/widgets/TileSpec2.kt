package com.pritario.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.StringRes

import com.pritario.safesearch.R

/**
 * List tile: title and subtitle, with a toggle, a button and an action button that each show once
 * they are set.
 */
class TileSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_naw_tile_spec2, this)
    }

    fun setTitle(@StringRes resId: Int) {
        findViewById<TextView>(R.id.naw_tile_title).setText(resId)
    }

    fun setSubtitle(@StringRes resId: Int) {
        findViewById<TextView>(R.id.naw_tile_subtitle).apply {
            setText(resId)
            visibility = View.VISIBLE
        }
    }

    fun setToggleOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        findViewById<Switch>(R.id.naw_tile_switch).setOnCheckedChangeListener(listener)
    }

    fun setToggleChecked(checked: Boolean) {
        findViewById<Switch>(R.id.naw_tile_switch).apply {
            isChecked = checked
            visibility = View.VISIBLE
        }
    }

    fun setButtonText(@StringRes resId: Int) {
        findViewById<Button>(R.id.naw_tile_button).apply {
            setText(resId)
            visibility = View.VISIBLE
        }
    }

    fun setButtonClickListener(listener: OnClickListener?) {
        findViewById<Button>(R.id.naw_tile_button).setOnClickListener(listener)
    }

    fun setActionButtonText(@StringRes resId: Int) {
        findViewById<Button>(R.id.naw_tile_button2).apply {
            setText(resId)
            visibility = View.VISIBLE
        }
    }

    fun setActionButtonClickListener(listener: OnClickListener?) {
        findViewById<Button>(R.id.naw_tile_button2).setOnClickListener(listener)
    }

    fun setActionButtonEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.naw_tile_button2).isEnabled = enabled
    }
}
