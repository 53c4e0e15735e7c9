/*
 * Builds a toolbar from the layout_tool layout and turns taps on its views into calls on an
 * optional editorlistener. The bold, italic and heading views are toggles: each tap flips the
 * view's selected state and reports the new state. The photo, at and connect views only fire a
 * one-shot request. The listener hears only taps, so formatting changed elsewhere must be pushed
 * back through syncStatus or clearToolStatus to keep the toggles in step.
 */
package com.jaldevex.eobi.view.editor

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jaldevex.eobi.R

import kotlinx.android.synthetic.main.layout_tool.view.*

class EditorTool : LinearLayout {

    // Receiver of every toolbar action; while it is null, taps still flip the toggles but nothing
    // is reported.
    var listener:editorlistener ?= null
    constructor(context: Context) : super(context){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context)
    }

    // Resets only bold and heading; the italic and font toggles keep their state.
    fun clearToolStatus(){
        tv_blod.isSelected = false
        tv_heading.isSelected = false
    }

    // Sets the toggles straight from the flags without calling the listener, so syncing from the
    // editor does not feed back into it.
    fun syncStatus(isblod:Boolean, isHeading:Boolean){
        tv_blod.isSelected = isblod
        tv_heading.isSelected = isHeading
    }

    // Inflates the layout with this view as parent, so the synthetic view references below resolve
    // only after this call; every constructor runs it.
    private fun init(context: Context){
        LayoutInflater.from(context).inflate(R.layout.layout_tool, this)
        // Shows or hides the font panel locally, without telling the listener.
        img_font.setOnClickListener {
            img_font.isSelected = !img_font.isSelected
            if(img_font.isSelected){
                ll_font.visibility = View.VISIBLE
            }else{
                ll_font.visibility = View.GONE
            }
        }
        tv_blod.setOnClickListener {
            tv_blod.isSelected = !tv_blod.isSelected
            if(tv_blod.isSelected){
                listener?.blod(true)
            }else{
                listener?.blod(false)
            }
        }
        tv_itl.setOnClickListener {
            tv_itl.isSelected = !tv_itl.isSelected
            if(tv_itl.isSelected){
                listener?.itl(true)
                // Only the italic toggle also recolors its background, red when selected and white
                // otherwise.
                tv_itl.setBackgroundColor(Color.RED)
            }else{
                listener?.itl(false)
                tv_itl.setBackgroundColor(Color.WHITE)
            }
        }
        tv_heading.setOnClickListener {
            tv_heading.isSelected = !tv_heading.isSelected
            if(tv_heading.isSelected){
                listener?.heading(true)
            }else{
                listener?.heading(false)
            }
        }
        img_photo.setOnClickListener {
            listener?.choosePhoto()
        }
        img_at.setOnClickListener {
            listener?.chooseAt()
        }
        img_connect.setOnClickListener {
            listener?.chooseIndustry()
        }
    }

    interface editorlistener{
        fun choosePhoto()
        fun chooseAt()
        fun chooseIndustry()
        fun blod(isblod: Boolean)
        fun itl(isItl: Boolean)
        fun heading(isHeading: Boolean)
    }
}
