/*
 * EditText that switches its right compound drawable between clearIcon and nothing as focus and
 * text change, and consumes a release over that area to empty the field. Both the text watcher and
 * onFocusChanged decide visibility through showClear, which keeps the left, top and bottom
 * drawables as they are.
 */
package com.jaldevex.eobi.view

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.jaldevex.eobi.R

/**
 * EditText with a clear icon on its right. The icon shows while the field has focus and text, and
 * a tap on it empties the field. The layout's drawableRight replaces the default icon.
 */
class ClearEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Read during construction, so compoundDrawables[2] is whatever the layout set; bounds are set
     * because setCompoundDrawables draws with the drawable's own bounds.
     */
    private val clearIcon = (compoundDrawables[2] ?: ContextCompat.getDrawable(context, R.drawable.ic_edit_clear))?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                showClear(hasFocus() && !s.isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // clearIcon is declared above this block, so it is already set here; the icon stays hidden
        // until the field has focus and text.
        showClear(false)
    }

    private fun showClear(show: Boolean) {
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (show) clearIcon else null, d[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        showClear(focused && !text.isNullOrEmpty())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        // Only x is tested, so a release anywhere in the icon's width from the right padding edge
        // clears, whatever its y. setText triggers the watcher, which hides the icon again, and
        // returning true keeps super from receiving this release.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.bounds.width()
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
