/*
 * Builds a tile from an inflated layout with a title, an optional title icon, a subtitle, a
 * leading icon and an action icon, all configurable from code or from XML attributes. The init
 * block reads the styled attributes once and passes each through the same setters callers use, so
 * both paths follow the same visibility rules. Every setter looks its child up with findViewById
 * on each call, so the inflated layout must contain all the ids used. The subtitle, action icon
 * and title icon become GONE when given null, empty text or zero, and VISIBLE again when given
 * content.
 */
package com.pritario.widgets

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pritario.safesearch.R

import app.widget.StyleConstants

import app.theme.ThemeColorResolver

/**
 * title(text) actionIcon
 * subtitle
 */
class TileSpec1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        ConstraintLayout(context, attrs, defStyle) {

    init {
        // Inflation must come before the attribute reads, because the setters below look up the
        // inflated children.
        inflate(context, R.layout.layout_naw_tile_spec1, this)
        context.obtainStyledAttributes(attrs, StyleConstants.Styleable.TileSpec1, defStyle, 0).let {
            it.getDrawable(R.styleable.TileSpec1_TileSpec1Icon)?.let { icon ->
                setIcon(icon)
            }
            it.getText(R.styleable.TileSpec1_TileSpec1Text)?.let { title ->
                setTitle(title)
            }
            // A color or size of 0 counts as unset and keeps the default from the layout.
            it.getColor(R.styleable.TileSpec1_TileSpec1TextColor, 0)?.let { titleColor ->
                if (titleColor != 0) {
                    setTitleColor(titleColor)
                }
            }
            it.getDimensionPixelSize(R.styleable.TileSpec1_TileSpec1TextSize, 0)?.let { titleTextSize ->
                if (titleTextSize != 0) {
                    // Attribute sizes arrive in pixels, hence COMPLEX_UNIT_PX, unlike the SP
                    // setters below.
                    findViewById<TextView>(R.id.naw_tile_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize.toFloat())
                }
            }
            it.getDrawable(R.styleable.TileSpec1_TileSpec1ActionIcon)?.let { actionIcon ->
                setActionIcon(actionIcon)
            }
            // A missing subtitle attribute becomes an empty string, which hides the subtitle.
            setSubtitle(it.getText(R.styleable.TileSpec1_TileSpec1Subtitle) ?: "")
            it.getColor(R.styleable.TileSpec1_TileSpec1SubtitleColor, 0)?.let { subtitleColor ->
                if (subtitleColor != 0) {
                    setSubtitleColor(subtitleColor)
                }
            }
            it.getDimensionPixelSize(R.styleable.TileSpec1_TileSpec1SubtitleSize, 0)?.let { subtitleTextSize ->
                if (subtitleTextSize != 0) {
                    findViewById<TextView>(R.id.naw_tile_subtitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize.toFloat())
                }
            }
            // Releases the TypedArray once every attribute has been read.
            it.recycle()
        }
    }

    fun setActionButtonClickListener(listener: OnClickListener?) =
            findViewById<ImageView>(R.id.naw_tile_action_icon).setOnClickListener(listener)

    /**
     * Null hides the action icon; any drawable shows it again.
     */
    fun setActionIcon(actionIcon: Drawable?) {
        if (actionIcon == null) {
            findViewById<ImageView>(R.id.naw_tile_action_icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.naw_tile_action_icon).apply {
                visibility = View.VISIBLE
                setImageDrawable(actionIcon)
            }
        }
    }

    fun setIcon(icon: Drawable) = findViewById<ImageView>(R.id.naw_tile_icon).setImageDrawable(icon)

    /**
     * A resource id of 0 hides the subtitle instead of being looked up.
     */
    fun setSubtitle(resId: Int) {
        if (resId == 0) {
            findViewById<TextView>(R.id.naw_tile_subtitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.naw_tile_subtitle).apply {
                visibility = View.VISIBLE
                text = resources.getText(resId)
            }
        }
    }

    fun setSubtitleColor(color: Int) = findViewById<TextView>(R.id.naw_tile_subtitle).run {
        setTextColor(ThemeColorResolver.resolveColor(this, color))
    }

    fun setSubtitleStyle(style: Int) = findViewById<TextView>(R.id.naw_tile_subtitle).setTextAppearance(style)

    fun setSubtitleTextSizeInSP(size: Int) = findViewById<TextView>(R.id.naw_tile_subtitle).setTextSize(
            TypedValue.COMPLEX_UNIT_SP, size.toFloat())

    fun setSubtitleTypeFace(typeface: Typeface) = findViewById<TextView>(R.id.naw_tile_subtitle).run {
        setTypeface(typeface)
    }

    fun setTitle(resId: Int) {
        findViewById<TextView>(R.id.naw_tile_title).text = resources.getString(resId)
    }

    fun setTitle(text: CharSequence) {
        findViewById<TextView>(R.id.naw_tile_title).text = text
    }

    fun setTitleColor(color: Int) = findViewById<TextView>(R.id.naw_tile_title).run {
        setTextColor(ThemeColorResolver.resolveColor(this, color))
    }

    /**
     * Same visibility rule as setActionIcon, applied to the icon beside the title.
     */
    fun setTitleIcon(actionIcon: Drawable?) {
        actionIcon?.let {
            findViewById<ImageView>(R.id.naw_tile_title_icon).apply {
                visibility = View.VISIBLE
                setImageDrawable(actionIcon)
            }
        } ?: run {
            findViewById<ImageView>(R.id.naw_tile_title_icon).visibility = View.GONE
        }
    }

    fun setTitleStyle(style: Int) = findViewById<TextView>(R.id.naw_tile_title).setTextAppearance(style)

    fun setTitleTextSizeInSP(size: Int) = findViewById<TextView>(R.id.naw_tile_title).setTextSize(TypedValue.COMPLEX_UNIT_SP,
            size.toFloat())

    /**
     * The resource goes to the background rather than to the image drawable that setIcon(Drawable)
     * sets, so the two can be shown together.
     */
    fun setIcon(resId: Int) = findViewById<ImageView>(R.id.naw_tile_icon).setBackgroundResource(resId)

    /**
     * Zero hides the action icon; any other id shows it and sets it as the background.
     */
    fun setActionIcon(resId: Int) {
        if (resId == 0) {
            findViewById<ImageView>(R.id.naw_tile_action_icon).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.naw_tile_action_icon).apply {
                visibility = View.VISIBLE
                setBackgroundResource(resId)
            }
        }
    }

    /**
     * Null or empty text hides the subtitle, which is the case init relies on when the attribute
     * is missing.
     */
    fun setSubtitle(text: CharSequence?) {
        if (text == null || text.isEmpty()) {
            findViewById<TextView>(R.id.naw_tile_subtitle).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.naw_tile_subtitle).apply {
                visibility = View.VISIBLE
                this.text = text
            }
        }
    }
}
