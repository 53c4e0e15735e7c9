/*
 * Clickable text span that forwards a tap, with its index string and list, to an optional
 * listener, and draws its text in a given colour without an underline.
 */
package com.jaldevex.eobi.utils

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class MyClickSpan : ClickableSpan {
    var listener: spanClickListener? = null
    var index: String
    var list: List<Any>
    var color: String

    constructor(index: String, list: List<Any>, color: String) {
        this.index = index
        this.list = list
        this.color = color
    }

    override fun onClick(p0: View) {
        listener?.click(index, list)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Color.parseColor throws IllegalArgumentException if the string is not a recognized
        // colour.
        ds.color = Color.parseColor(color)
        ds.isUnderlineText = false
    }

    interface spanClickListener {
        fun click(content: String, data: List<Any>)
    }
}
