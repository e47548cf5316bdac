/*
 * Builds a popup dialog card from an inflated layout: the init block reads styled attributes and
 * hands each value it finds to the public setters, which fill and show the matching child views.
 * Every setter reaches its views through findCachedView, which keeps found children in a map
 * shared by all methods. Buttons come in a horizontal group of two and a vertical group of three.
 * Setting a title, or making a button visible, first runs checkButtonGroupConflict, so once one
 * group's container is shown the other group can no longer be used. Subtitle size and spacing
 * follow SubTitleType, and the title container's margins change when the top header stays hidden.
 */
package com.pritario.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import com.pritario.safesearch.R

import app.widget.StyleConstants

import kotlin.jvm.JvmOverloads

import java.util.HashMap

/**
 * Simple View for popup dialogs.
 *
 * Must be laid out like that:
 * _______________
 * |   |_______  |
 * |   |  Top  | |
 * |   | header| |
 * |   |_______  |
 * |   |_______  |
 * |   | Title | |
 * |   |_______| |
 * |   Tagline   |
 * |              |
 * |_ _ _ _ _ _ _|
 * | = = = = = = |
 * | = = = = = = |
 * | = Buttons = |
 * | = = = = = = |
 * |_= = = = = = |
 *
 */
class PopUpViewSpec2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    CardView(context, attrs, defStyle) {

    /**
     * Attributes are applied in a fixed order: header, titles, subtitle and its type, description,
     * button titles, then button visibilities. A later setter therefore overrides an earlier one
     * acting on the same view, and the header check at the end sees the result of all of them.
     */
    init {
        val theView = View.inflate(context, R.layout.layout_popup_view_spec2, this)
        theView.background = context.getDrawable(R.color.naw_transparent)

        // The numeric arguments to the getters below index this styleable array. defStyle is
        // passed as the default style attribute, and no default style resource is used.
        val typedArray = context.obtainStyledAttributes(attrs, StyleConstants.Styleable.PopUpViewSpec2, defStyle, 0)
        // Header top Icon
        val icon = typedArray.getDrawable(3)
        if (icon != null) {
            this.setAppIcon(icon)
        }
        // header background color
        val headerColor =
            typedArray.getColor(10, 0)
        // A color of 0, which is fully transparent, counts as unset, so that color cannot be
        // applied through this attribute and the header keeps the layout's background.
        if (headerColor != 0) {
            this.setHeaderBackgroudColor(headerColor)
        }
        // Header top title.
        val top_title = typedArray.getText(4)
        if (top_title != null) {
            this.setHeaderTopTitle(top_title)
        }
        // Title, the big one.
        val title = typedArray.getText(14)
        if (title != null) {
            this.setTitle(title)
        }
        // Subtitle text
        val subtitle = typedArray.getText(12)
        if (subtitle != null) {
            this.setSubtitle(subtitle)
        }
        // Subtitle type
        val stype = typedArray.getInt(13, -1)
        // -1 marks an absent attribute. The stored value is one-based: a value of 2 selects
        // values()[1], the second enum constant. This runs after setSubtitle, which forces the big
        // type, so the attribute's type wins.
        if (stype != -1) {
            this.setSubTitleType(SubTitleType.values()[stype - 1])
        }

        // Description text
        val description =
            typedArray.getText(5)
        if (description != null) {
            this.setDescription(description)
        }

        // Title icon
        val titleIcon = typedArray.getDrawable(15)
        if (titleIcon != null) {
            this.setTitleIcon(titleIcon)
        }

        // buttons

        val formatedButton =
            typedArray.getText(6)
        // Each title shows its button and its group container. Horizontal titles are applied
        // before vertical ones, so if attributes give titles to both groups, the first vertical
        // title throws IllegalArgumentException from checkButtonGroupConflict.
        if (formatedButton != null) {
            this.setButtonTitle(ButtonType.H_BUTTON1, formatedButton)
        }
        val leftButton =
            typedArray.getText(8)
        if (leftButton != null) {
            this.setButtonTitle(ButtonType.H_BUTTON2, leftButton)
        }
        val vbutton1 =
            typedArray.getText(16)
        if (vbutton1 != null) {
            this.setButtonTitle(ButtonType.V_BUTTON1, vbutton1)
        }
        val vbutton2 =
            typedArray.getText(18)
        if (vbutton2 != null) {
            this.setButtonTitle(ButtonType.V_BUTTON2, vbutton2)
        }
        val vbutton3 =
            typedArray.getText(20)
        if (vbutton3 != null) {
            this.setButtonTitle(ButtonType.V_BUTTON3, vbutton3)
        }

        // buttons visibility
        val formatedButtonV =
            typedArray.getInt(7, -1)
        // Visibility values are the View constants (VISIBLE 0, INVISIBLE 4, GONE 8), and -1 means
        // unset. Only VISIBLE triggers the group conflict check. These calls never show the group
        // container, so a button made visible here without a title stays inside a container whose
        // visibility comes from the layout.
        if (formatedButtonV != -1) {
            this.setButtonVisibility(ButtonType.H_BUTTON1, formatedButtonV)
        }
        val leftButtonV =
            typedArray.getInt(9, -1)
        if (leftButtonV != -1) {
            this.setButtonVisibility(ButtonType.H_BUTTON2, leftButtonV)
        }
        val vbutton1V =
            typedArray.getInt(17, -1)
        if (vbutton1V != -1) {
            this.setButtonVisibility(ButtonType.V_BUTTON1, vbutton1V)
        }
        val vbutton2V =
            typedArray.getInt(19, -1)
        if (vbutton2V != -1) {
            this.setButtonVisibility(ButtonType.V_BUTTON2, vbutton2V)
        }
        val vbutton3V =
            typedArray.getInt(21, -1)
        if (vbutton3V != -1) {
            this.setButtonVisibility(ButtonType.V_BUTTON3, vbutton3V)
        }

        // A missing icon skips the call, leaving the placeholder's visibility as the layout sets
        // it. Calling setDescriptionIcon(null) would hide it instead.
        val descriptionIcon = typedArray.getDrawable(0)
        descriptionIcon?.let{ this.setDescriptionIcon(it) }

        val descriptionTitle =
            typedArray.getText(2)
        descriptionTitle?.let { this.setDescriptionTitle(it) }

        val descriptionSubtitle =
            typedArray.getText(1)
        descriptionSubtitle?.let { this.setDescriptionSubtitle(it) }

        val dialogPagination = typedArray.getText(11)
        dialogPagination?.let { this.setPaginationText(it) }

        val appLayout =
            findCachedView(R.id.app_title_header) as LinearLayout
        // Runs only when the top header is still GONE after the icon and top-title attributes,
        // since either of those setters makes it visible.
        if (appLayout.visibility == View.GONE) {
            val dialogTitlecontainer =
                findViewById<LinearLayout>(R.id.dialog_title_container)
            var params = dialogTitlecontainer.layoutParams as LinearLayout.LayoutParams
            val marginDp = resources.getDimension(R.dimen.app_header_gone_margin)
            // getDimension already returns pixels. Dividing by density gives dp, and
            // applyDimension converts back, so marginUp is the dimension in pixels truncated to
            // Int. With density 2 and a 16dp dimension: 32px, then 16, then 32px.
            val marginInDp = marginDp / resources.displayMetrics.density
            val marginUp: Int =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, resources.displayMetrics).toInt()
            // Only the top and bottom margins change; start and end keep their current values.
            params.setMargins(params.marginStart, marginUp, params.marginEnd, marginUp)
            findViewById<LinearLayout>(R.id.dialog_title_container).layoutParams = params
        }
        // Recycling after the last read returns the TypedArray to the system, and it must not be
        // read afterwards.
        typedArray.recycle()
    }

    /**
     * Sets the icon of the top header of the Dialog.
     *
     * @param icon drawable
     */
    fun setAppIcon(icon: Drawable) {
        (findCachedView(R.id.app_title_header) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.app_icon) as AppCompatImageView).setImageDrawable(icon)
    }

    /**
     * Set the background color of the Header
     *
     * @param headerColor color
     */
    fun setHeaderBackgroudColor(@ColorInt headerColor: Int) {
        (findCachedView(R.id.dialog_header) as LinearLayout).setBackgroundColor(headerColor)
    }

    /**
     * Sets the top header title
     * @param text Title
     */
    fun setHeaderTopTitle(text: CharSequence) {
        (findCachedView(R.id.app_title_header) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.app_title) as TextView).text = text
    }

    /**
     * Works like the CharSequence overload but resolves a string resource through getText, which
     * keeps any styling spans.
     */
    fun setHeaderTopTitle(@StringRes title: Int) {
        (findCachedView(R.id.app_title_header) as LinearLayout).visibility = View.VISIBLE
        (findCachedView(R.id.app_title) as TextView).text = resources.getText(title)
    }

    /**
     * Sets the title of the Dialog
     *
     * @param title Title
     */
    fun setTitle(title: CharSequence?) {
        (findCachedView(R.id.dialog_title) as TextView).text = title
    }

    fun setTitle(@StringRes title: Int) {
        (findCachedView(R.id.dialog_title) as TextView).text = resources.getText(title)
    }

    /**
     * Besides showing the subtitle, this resets it to the big type and undoes any earlier
     * setSubTitleType call. The resource overload below does not touch the type.
     */
    fun setSubtitle(text: CharSequence?) {
        (findCachedView(R.id.dialog_subtitle) as TextView).text = text
        (findCachedView(R.id.dialog_subtitle) as TextView).visibility = View.VISIBLE
        setSubTitleType(SubTitleType.SubTitleTypeBig)
    }

    fun setSubtitle(@StringRes text: Int) {
        (findCachedView(R.id.dialog_subtitle) as TextView).visibility = View.VISIBLE
        (findCachedView(R.id.dialog_subtitle) as TextView).text = resources.getText(text)
    }

    fun setDescription(@StringRes description: Int) {
        (findCachedView(R.id.Dialog_description) as TextView).text = resources.getText(description)
    }

    fun setDescription(text: CharSequence) {
        (findCachedView(R.id.Dialog_description) as TextView).text = text
    }

    /**
     * The safe call skips the update when the lookup gives null, instead of throwing as the
     * casting setters do.
     */
    fun setDescriptionTitle(@StringRes title: Int) {
        findCachedView(R.id.card_app_title)?.let {
            (it as TextView).text = resources.getText(title)
        }
    }

    fun setDescriptionTitle(title: CharSequence) {
        findCachedView(R.id.card_app_title)?.let {
            (it as TextView).text = title
        }
    }

    /**
     * The view is shown before its text is set. The visibility line casts directly, so the later
     * safe call only guards the text assignment.
     */
    fun setDescriptionSubtitle(@StringRes subtitle: Int) {
        (findCachedView(R.id.card_app_subtitle) as TextView).visibility = View.VISIBLE
        findCachedView(R.id.card_app_subtitle)?.let{
            (it as TextView).text = resources.getText(subtitle)
        }
    }

    fun setDescriptionSubtitle(subtitle: CharSequence) {
        (findCachedView(R.id.card_app_subtitle) as TextView).visibility = View.VISIBLE
        findCachedView(R.id.card_app_subtitle)?.let {
            (it as TextView).text = subtitle
        }
    }

    /**
     * Only the description subtitle view gets the listener; its visibility is left unchanged.
     */
    fun setDescriptionOnClickListener(listener: View.OnClickListener) {
        findCachedView(R.id.card_app_subtitle)?.let {
            (it as TextView).setOnClickListener(listener)
        }
    }

    /**
     * A non-null icon fills the image and shows the placeholder, and the return inside let leaves
     * the method. Null hides the placeholder with INVISIBLE, so it still takes up its space in the
     * layout.
     */
    fun setDescriptionIcon(icon: Drawable?) {
        icon?.let{
            (findCachedView(R.id.card_app_image) as ImageView?)?.setImageDrawable(it)
            (findCachedView(R.id.appDetails_placeholder) as RelativeLayout).visibility = View.VISIBLE
            return
        }
        (findCachedView(R.id.appDetails_placeholder) as RelativeLayout).visibility = View.INVISIBLE
    }

    /**
     * Shows the pagination view even when text is null, leaving it visible with empty text.
     */
    fun setPaginationText(text: CharSequence?) {
        (findCachedView(R.id.pagination_textView) as TextView).visibility = View.VISIBLE
        (findCachedView(R.id.pagination_textView) as TextView).text = text
    }

    fun setSubtitle(@StringRes subtitle: Int, type: SubTitleType) {
        setSubtitle(subtitle)
        setSubTitleType(type)
    }

    fun setSubtitle(text: CharSequence?, type: SubTitleType) {
        // setSubtitle(text) forces SubTitleTypeBig, so the requested type must be applied second
        // or it would be overwritten.
        setSubtitle(text)
        setSubTitleType(type)
    }

    /**
     * Big uses 16sp text with 8sp of extra line spacing; small uses 12sp text with 12sp. The extra
     * spacing is converted to pixels and added to each line with multiplier 1. At a scaled density
     * of 2, 8sp becomes 16px.
     */
    fun setSubTitleType(type: SubTitleType) {
        when (type) {
            SubTitleType.SubTitleTypeBig -> {
                (findCachedView(R.id.dialog_subtitle) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                (findCachedView(R.id.dialog_subtitle) as TextView).setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        8f,
                        resources.displayMetrics
                    ),
                    1f
                )
            }
            SubTitleType.SubTitleTypeSmall -> {
                (findCachedView(R.id.dialog_subtitle) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

                (findCachedView(R.id.dialog_subtitle) as TextView).setLineSpacing(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        12f,
                        resources.displayMetrics
                    ),
                    1f
                )

            }
        }
    }

    fun setButtonTitle(type: ButtonType, @StringRes title: Int) {
        // Runs the conflict check and shows the group container before touching the button, so a
        // rejected title leaves the view unchanged.
        setVisibilityIfRequestValid(type)
        when (type) {
            ButtonType.H_BUTTON1 -> {
                (findCachedView(R.id.horizontal_button_1) as Button).text = resources.getText(title)
                (findCachedView(R.id.horizontal_button_1) as Button).visibility = View.VISIBLE
            }
            ButtonType.H_BUTTON2 -> {
                (findCachedView(R.id.horizontal_button_2) as Button).text = resources.getText(title)
                (findCachedView(R.id.horizontal_button_2) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON1 -> {
                (findCachedView(R.id.vertical_button_1) as Button).text = resources.getText(title)
                (findCachedView(R.id.vertical_button_1) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON2 -> {
                (findCachedView(R.id.vertical_button_2) as Button).text = resources.getText(title)
                (findCachedView(R.id.vertical_button_2) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON3 -> {
                (findCachedView(R.id.vertical_button_3) as Button).text = resources.getText(title)
                (findCachedView(R.id.vertical_button_3) as Button).visibility = View.VISIBLE
            }
        }
    }

    /**
     * CharSequence version of the resource overload, with the same conflict check and the same
     * visibility changes.
     */
    fun setButtonTitle(type: ButtonType, title: CharSequence) {
        setVisibilityIfRequestValid(type)
        when (type) {
            ButtonType.H_BUTTON1 -> {
                (findCachedView(R.id.horizontal_button_1) as Button).text = title
                (findCachedView(R.id.horizontal_button_1) as Button).visibility = View.VISIBLE
            }
            ButtonType.H_BUTTON2 -> {
                (findCachedView(R.id.horizontal_button_2) as Button).text = title
                (findCachedView(R.id.horizontal_button_2) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON1 -> {
                (findCachedView(R.id.vertical_button_1) as Button).text = title
                (findCachedView(R.id.vertical_button_1) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON2 -> {
                (findCachedView(R.id.vertical_button_2) as Button).text = title
                (findCachedView(R.id.vertical_button_2) as Button).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON3 -> {
                (findCachedView(R.id.vertical_button_3) as Button).text = title
                (findCachedView(R.id.vertical_button_3) as Button).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the image first and then shows the title icon view.
     */
    fun setTitleIcon(icon: Drawable) {
        (findCachedView(R.id.title_icon) as ImageView).setImageDrawable(icon)
        (findCachedView(R.id.title_icon) as ImageView).visibility = View.VISIBLE
    }

    /**
     * Maps the button to its group, two horizontal or three vertical, and shows that container
     * only after checkButtonGroupConflict passes.
     */
    private fun setVisibilityIfRequestValid(buttontype: ButtonType) {
        when (buttontype) {
            ButtonType.H_BUTTON1, ButtonType.H_BUTTON2 -> {
                checkButtonGroupConflict(buttontype)

                (findCachedView(R.id.horizontal_buttons) as LinearLayout).visibility = View.VISIBLE
            }
            ButtonType.V_BUTTON1, ButtonType.V_BUTTON2, ButtonType.V_BUTTON3 -> {
                checkButtonGroupConflict(buttontype)

                (findCachedView(R.id.vertical_buttons) as LinearLayout).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the other group's container visibility decides; individual buttons are not checked. No
     * method in this class hides a container again, so the first group shown locks out the other
     * for the life of the view.
     */
    fun checkButtonGroupConflict(buttontype: ButtonType) {
        when (buttontype) {
            ButtonType.H_BUTTON1, ButtonType.H_BUTTON2 -> {
                if ((findCachedView(R.id.vertical_buttons) as LinearLayout).visibility == View.VISIBLE) {
                    throw IllegalArgumentException("You can't set both horizontal and vertical Buttons")
                }
            }
            ButtonType.V_BUTTON1, ButtonType.V_BUTTON2, ButtonType.V_BUTTON3 -> {
                if ((findCachedView(R.id.horizontal_buttons) as LinearLayout).visibility == View.VISIBLE) {
                    throw IllegalArgumentException("You can't set both horizontal and vertical Buttons")
                }
            }
        }
    }

    /**
     * Attaches the listener without changing visibility or checking group conflicts, so it can be
     * called before or after the title setters.
     */
    fun setButtonOnClickListener(type: ButtonType, listener: OnClickListener) {
        when (type) {
            ButtonType.H_BUTTON1 -> {
                (findCachedView(R.id.horizontal_button_1) as Button).setOnClickListener(listener)
            }
            ButtonType.H_BUTTON2 -> {
                (findCachedView(R.id.horizontal_button_2) as Button).setOnClickListener(listener)
            }
            ButtonType.V_BUTTON1 -> {
                (findCachedView(R.id.vertical_button_1) as Button).setOnClickListener(listener)
            }
            ButtonType.V_BUTTON2 -> {
                (findCachedView(R.id.vertical_button_2) as Button).setOnClickListener(listener)
            }
            ButtonType.V_BUTTON3 -> {
                (findCachedView(R.id.vertical_button_3) as Button).setOnClickListener(listener)
            }
        }
    }

    /**
     * Hiding a button (INVISIBLE or GONE) skips the conflict check, so buttons of either group can
     * always be hidden. Showing one throws if the other group's container is visible. The
     * container itself is not changed here.
     */
    fun setButtonVisibility(type: ButtonType, visibility: Int) {
        if (visibility == View.VISIBLE) {
            checkButtonGroupConflict(type)
        }
        when (type) {
            ButtonType.H_BUTTON1 -> {
                (findCachedView(R.id.horizontal_button_1) as Button).visibility = visibility
            }
            ButtonType.H_BUTTON2 -> {
                (findCachedView(R.id.horizontal_button_2) as Button).visibility = visibility
            }
            ButtonType.V_BUTTON1 -> {
                (findCachedView(R.id.vertical_button_1) as Button).visibility = visibility
            }
            ButtonType.V_BUTTON2 -> {
                (findCachedView(R.id.vertical_button_2) as Button).visibility = visibility
            }
            ButtonType.V_BUTTON3 -> {
                (findCachedView(R.id.vertical_button_3) as Button).visibility = visibility
            }
        }
    }

    /**
     * Maps a view id to the child found for it. The map is created on the first findCachedView
     * call and shared by every setter.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    // Looks a child view up once and keeps it, lookup misses included.
    fun findCachedView(id: Int): View? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        // A stored null reads the same as a missing key, so an id whose lookup returned null is
        // searched again on every call. Views that were found are returned straight from the map.
        return cachedViews!![id] ?: findViewById<View>(id).also {
            cachedViews!![id] = it
        }
    }


}
