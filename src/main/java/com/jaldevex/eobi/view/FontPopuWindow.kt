/*
 * Builds a popup of three toggle buttons that report bold, italic and heading on/off to an editor
 * listener and sizes itself to its inflated layout. Each button keeps its own state in the view's
 * isSelected flag, so the popup holds no separate style fields. The caller sets listener and then
 * calls showTop to place the popup above an anchor view.
 */
package com.jaldevex.eobi.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.jaldevex.eobi.R
import com.jaldevex.eobi.view.editor.EditorTool

class FontPopuWindow(context: Context) :PopupWindow(){
    var listener:EditorTool.editorlistener?=null
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.popu_font, null, false)
        width=ViewGroup.LayoutParams.WRAP_CONTENT
        height=ViewGroup.LayoutParams.WRAP_CONTENT
        contentView=inflate
        isOutsideTouchable=false
        val tvBlod = inflate.findViewById<TextView>(R.id.iv_blod)
        val tvHeading = inflate.findViewById<TextView>(R.id.iv_heading)
        val tvItl = inflate.findViewById<TextView>(R.id.iv_italic)
        // Each toggle flips isSelected first and then reports the new value, so the listener
        // always gets the state now shown. Red means on and white means off. With no listener set,
        // a click changes only the button's look.
        tvBlod.setOnClickListener {
            tvBlod.isSelected=!tvBlod.isSelected
            if (tvBlod.isSelected) {
                listener?.blod(true)
                tvBlod.setBackgroundColor(Color.RED)
            } else {
                listener?.blod(false)
                tvBlod.setBackgroundColor(Color.WHITE)
            }
        }
        tvItl.setOnClickListener {
            tvItl.isSelected=!tvItl.isSelected
            if (tvItl.isSelected) {
                listener?.itl(true)
                tvItl.setBackgroundColor(Color.RED)
            } else {
                listener?.itl(false)
                tvItl.setBackgroundColor(Color.WHITE)
            }
        }
        tvHeading.setOnClickListener {
            tvHeading.isSelected=!tvHeading.isSelected
            if (tvHeading.isSelected) {
                listener?.heading(true)
                tvHeading.setBackgroundColor(Color.RED)
            } else {
                listener?.heading(false)
                tvHeading.setBackgroundColor(Color.WHITE)
            }
        }
    }
    fun showTop(v: View){
        val location = IntArray(2)
        v.getLocationOnScreen(location)
        // The popup's top-left corner goes to the anchor's screen x and its top y minus its own
        // measured height. For example, an anchor at y=900 with height 120 puts the popup's top at
        // 780.
        showAtLocation(v,Gravity.NO_GRAVITY,location[0],location[1]-v.measuredHeight)

    }
}
