/*
 * Draws an image span centred vertically on the line's text, not resting on the baseline. Every
 * constructor passes its arguments straight to ImageSpan, so only drawing differs. The draw
 * override does not read verticalAlignment.
 */
package com.jaldevex.eobi.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.style.ImageSpan

class CenterSpan : ImageSpan {
    constructor(b: Bitmap) : super(b) {}
    constructor(b: Bitmap, verticalAlignment: Int) : super(b, verticalAlignment) {}
    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap) {}
    constructor(context: Context, bitmap: Bitmap, verticalAlignment: Int) : super(context, bitmap, verticalAlignment) {}
    constructor(drawable: Drawable) : super(drawable) {}
    constructor(drawable: Drawable, verticalAlignment: Int) : super(drawable, verticalAlignment) {}
    constructor(drawable: Drawable, source: String) : super(drawable, source) {}
    constructor(drawable: Drawable, source: String, verticalAlignment: Int) : super(drawable, source, verticalAlignment) {}
    constructor(context: Context, uri: Uri) : super(context, uri) {}
    constructor(context: Context, uri: Uri, verticalAlignment: Int) : super(context, uri, verticalAlignment) {}
    constructor(context: Context, resourceId: Int) : super(context, resourceId) {}
    constructor(context: Context, resourceId: Int, verticalAlignment: Int) : super(context, resourceId, verticalAlignment) {}

    override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
    ) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // Averages the descent and ascent lines around baseline y, then subtracts half the
        // drawable height. Example: y=100, ascent=-40, descent=10 gives (110+60)/2=85. A drawable
        // with bounds.bottom 30 then starts at 85-15=70 and spans 70 to 100, centred at 85.
        val transY = (y + fm.descent + y + fm.ascent) / 2 - d.bounds.bottom / 2
        // save and restore keep the translation from shifting later drawing on the shared canvas.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
