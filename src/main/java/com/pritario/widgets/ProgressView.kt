package com.pritario.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.cardview.widget.CardView

import com.pritario.safesearch.R

import app.widget.StyleConstants

import kotlin.jvm.JvmOverloads

import java.util.HashMap

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        CardView(context, attrs, defStyle) {
    /**
     * Attributes are read by index into StyleConstants.Styleable.ProgressView, so each index must
     * match that array's order.
     */
    init {
        val theView = View.inflate(context, R.layout.layout_progress, this)
        // With a root given, View.inflate returns that root, so this sets the card's own
        // background.
        theView.background = context.getDrawable(R.color.naw_transparent)

        val attributes = StyleConstants.Styleable.ProgressView
        val typedArray = context.obtainStyledAttributes(attrs, attributes, defStyle, 0)

        val text = typedArray.getText(
                3
        )
        if (text != null) {
            this.setText(text)
        }

        val subtext = typedArray.getText(
                1
        )
        if (subtext != null) {
            this.setSubtext(subtext)
        }

        val subtextStyle =
                typedArray.getResourceId(2, 0)
        // getResourceId returns the default 0 when the attribute is absent, and 0 is never a valid
        // resource id.
        if (subtextStyle != 0) {
            this.setSubtextStyle(subtextStyle)
        }

        typedArray.recycle()
    }

    /**
     * Sets the text of the progress
     *
     * @param text Main text for the progress.
     */
    fun setText(@StringRes text: Int) {
        (findCachedView(R.id.loading_dialog_text) as TextView).text = resources.getString(text)
    }

    /**
     * Sets the text of the progress
     *
     * @param text Main text for the progress.
     */
    fun setText(text: CharSequence) {
        (findCachedView(R.id.loading_dialog_text) as TextView).text = text
    }

    /**
     * Sets the sub text of the progress and shows it.
     * @param text Text below the main text.
     */
    fun setSubtext(@StringRes text: Int) {
        (findCachedView(R.id.loading_dialog_subtext) as TextView).visibility = View.VISIBLE
        (findCachedView(R.id.loading_dialog_subtext) as TextView).text = resources.getString(text)
    }

    /**
     * Sets the sub text of the progress and shows it.
     * @param text Text below the main text.
     */
    fun setSubtext(text: CharSequence) {
        (findCachedView(R.id.loading_dialog_subtext) as TextView).visibility = View.VISIBLE
        (findCachedView(R.id.loading_dialog_subtext) as TextView).text = text
    }

    /**
     * Sets the style of the subtext.
     * @param style Style to appy for the subtext.
     */
    fun setSubtextStyle(@StyleRes style: Int) {
        (findCachedView(R.id.loading_dialog_subtext) as TextView).setTextAppearance(style)
    }

    /**
     * Overrides the default ProgressBar color.
     * @param color Color in String representation, #RRGGBB or #AARRGGBB
     */
    fun setProgressColor(color: CharSequence) {
        // parseColor accepts #RRGGBB, #AARRGGBB and a few color names; anything else throws
        // IllegalArgumentException.
        val intColor = Color.parseColor(color.toString())
        setProgressColor(intColor)
    }

    /**
     * Tints only the indeterminate drawable; a determinate progress drawable keeps its color.
     */
    private fun setProgressColor(intColor: Int) {
        (findCachedView(R.id.loading_dialog_progress_bar) as ProgressBar).indeterminateTintList =
                ColorStateList.valueOf(intColor)

    }

    /**
     * Declared after init, so this initializer resets the map that init filled; the next lookup
     * starts a new one.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    // Looks a child view up once and keeps it, lookup misses included.
    fun findCachedView(id: Int): View? {
        // Needed because init calls this before the field's initializer has run.
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A stored null reads as no entry, so a missing id is searched again on every call.
        return cachedViews!![id] ?: findViewById<View>(id).also {
            cachedViews!![id] = it
        }
    }

}
