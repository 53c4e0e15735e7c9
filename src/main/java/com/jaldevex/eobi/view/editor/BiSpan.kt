package com.jaldevex.eobi.view.editor

import android.graphics.Color
import android.text.TextPaint
import android.text.style.URLSpan

/**
 * Company tag in the editor text ("$name$ "). The url carries linkText and companyId, and
 * Html.toHtml writes it out as a link.
 */
class BiSpan(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = Color.parseColor("#367AC7")
        ds.isUnderlineText = false
    }
}
