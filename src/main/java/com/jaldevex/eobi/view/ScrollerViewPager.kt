/*
 * A ViewPager that decides per gesture whether to take touch events. It sums horizontal and
 * vertical movement since the last ACTION_DOWN.
 */
package com.jaldevex.eobi.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class ScrollerViewPager : ViewPager {
    private var xDistance:Float=0f
    private var yDistance:Float=0f
    private var xLast:Float=0f
    private var yLast:Float=0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN->{
                xDistance = 0f
                yDistance = 0f
                xLast=ev.x
                yLast=ev.y
            }
            MotionEvent.ACTION_MOVE->{
                val x = ev.x
                val y = ev.y
                // The totals build up across moves rather than per move. For example, moves of
                // (5,3) then (4,6) give 9 and 9, a tie that falls through to the default. A
                // further (2,0) makes 11 against 9, so the pager intercepts.
                xDistance +=abs( x-xLast)
                yDistance+=abs(y-yLast)
                xLast=x
                yLast=y
                if (xDistance > yDistance) {
                    return true
                }
                // When vertical movement leads, ancestors are allowed to intercept again before
                // the default handling runs.
                if (yDistance > xDistance) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }

        }
        return super.onInterceptTouchEvent(ev)
    }
}
