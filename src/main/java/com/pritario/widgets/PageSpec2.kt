package com.pritario.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pritario.safesearch.R

/**
 * Full-screen page: an action bar with a close button and a title (shown once it has a title), an
 * icon, a title, a subtitle, a primary button and an optional secondary button.
 */
class PageSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_page_spec2, this)
    }

    fun setActionBarTitleText(text: String?) {
        findViewById<TextView>(R.id.page_spec2_action_bar_title).text = text
        setActionBarVisibility(true)
    }

    fun setActionBarVisibility(visible: Boolean) {
        findViewById<View>(R.id.page_spec2_action_bar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setModalCloseButtonOnClickListener(listener: OnClickListener?) {
        findViewById<Button>(R.id.page_spec2_close_btn).setOnClickListener(listener)
    }

    fun setIcon(icon: Drawable?) {
        findViewById<ImageView>(R.id.page_spec2_icon).setImageDrawable(icon)
    }

    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.page_spec2_title).text = title
    }

    fun setSubTitle(subtitle: String?) {
        findViewById<TextView>(R.id.page_spec2_subtitle).text = subtitle
    }

    fun setPrimaryButtonText(text: String?) {
        findViewById<Button>(R.id.primary_btn).text = text
    }

    fun setPrimaryButtonOnClickListener(listener: OnClickListener?) {
        findViewById<Button>(R.id.primary_btn).setOnClickListener(listener)
    }

    /** The secondary button shows once it has a text. */
    fun setSecondaryButtonText(text: String?) {
        findViewById<Button>(R.id.secondary_btn).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    fun setSecondaryButtonOnClickListener(listener: OnClickListener?) {
        findViewById<Button>(R.id.secondary_btn).setOnClickListener(listener)
    }
}
