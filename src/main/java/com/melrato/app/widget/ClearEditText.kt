/*
 * An edit text that shows a clear icon at its end while it holds text, and empties itself when a
 * touch is released on that icon. init loads the icon once, installs the touch listener and a text
 * watcher, and the watcher calls updateClearIcon on every change so the icon follows the text.
 * updateClearIcon replaces only the end drawable and keeps any start, top and bottom drawables
 * already set.
 */
package com.melrato.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import app.util.DensityUtils
import com.melrato.libbase.R

class ClearEditText : AppCompatEditText {

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        // The icon is loaded once and kept in clearIcon, so hiding and showing it later never
        // reloads the drawable.
        clearIcon = ContextCompat.getDrawable(context, R.drawable.icon_close_circle)
        clearIcon?.setBounds(0, 0, clearIcon!!.intrinsicWidth, clearIcon!!.intrinsicHeight)
        compoundDrawablePadding = DensityUtils.dp2px(context, 2.0f)
        setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                view.performClick()
            }
            // Slot 2 of the relative drawables is the end slot, so a non-null value means the icon
            // is showing. Example: width 300, paddingEnd 10 and icon width 40 make any touch with
            // x above 250 a hit. Down and move events on the icon are consumed as well, so the
            // cursor does not move there, while only the up event clears the text.
            if (getCompoundDrawablesRelative()[2] != null) {
                // Touch lands on the clear icon at the end of the field
                val left =
                    event.x > width - paddingEnd - getCompoundDrawablesRelative()[2].getIntrinsicWidth()
                if (left) {
                    if (event.action == MotionEvent.ACTION_UP) setText("")
                    return@setOnTouchListener true
                }
            }
            false
        }
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                updateClearIcon()
            }
        })
        updateClearIcon()
    }

    private fun updateClearIcon() {
        val s = text
        val visible = s != null && s.isNotEmpty()
        // Returning when visibility has not changed keeps the compound drawables from being reset
        // on every keystroke.
        if (clearIconVisible == visible) return
        clearIconVisible = visible
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            getCompoundDrawablesRelative()[0],
            getCompoundDrawablesRelative()[1],
            if (visible) clearIcon else null,
            getCompoundDrawablesRelative()[3]
        )
    }

    private var clearIcon: Drawable? = null
    private var clearIconVisible: Boolean = false

}
