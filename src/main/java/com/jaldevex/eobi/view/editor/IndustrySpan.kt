package com.jaldevex.eobi.view.editor

import android.graphics.Color
import android.text.TextPaint
import android.text.style.URLSpan

/**
 * Industry tag in the editor text (" iNamei "). The url carries linkText and tagId, and
 * Html.toHtml writes it out as a link.
 */
class IndustrySpan(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#367AC7")
        ds.isUnderlineText = false
    }
}
