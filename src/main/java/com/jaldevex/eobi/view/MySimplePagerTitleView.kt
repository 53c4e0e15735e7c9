/*
 * A pager title whose text grows to selectSize (18 by default) when selected and shrinks to
 * nomalSize (16) when deselected.
 */
package com.jaldevex.eobi.view

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class MySimplePagerTitleView(context: Context) :
    SimplePagerTitleView(context) {
    var isBlod = false
    var selectSize =18f
    var nomalSize =16f
    override fun onSelected(index: Int, totalCount: Int) {
        super.onSelected(index, totalCount)
        textSize=selectSize
        // Bold applies only when isBlod is true. Deselection always resets the typeface to normal,
        // so setting isBlod back to false takes effect on the next deselect.
        if (isBlod) {
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }


    }

    override fun onDeselected(index: Int, totalCount: Int) {
        super.onDeselected(index, totalCount)
        textSize=nomalSize
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
    }
}
