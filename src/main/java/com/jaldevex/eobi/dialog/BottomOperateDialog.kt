/*
 * Shows a bottom sheet of item actions and reports the tapped one to listener as "edit", "delete",
 * "collect" or "uncollect", then closes. favourite sets the collect row's icon and label when the
 * sheet is built, and it sets the reported string when that row is tapped. Cancel only closes and
 * sends no callback.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.jaldevex.eobi.R

import org.jetbrains.annotations.NotNull

class BottomOperateDialog(context: Context, var favourite: Boolean , var listener: BottomOperateDialog.clickTypeListener) : Dialog(context, R.style.ActionSheetDialogStyle) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_operate)
        //获得窗体对象
        val window = window
        //获得窗体的属性
        val lp = window!!.attributes
        // Full width, content height and bottom gravity together place the window along the bottom
        // edge of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        //将属性设置给窗体
        window.attributes = lp
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            listener.click("edit")
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener.click("delete")
            dismiss()
        }
        findViewById<ImageView>(R.id.img_collect).setImageResource( if (favourite) R.drawable.ic_red_cancle_collect else R.drawable.ic_red_collect)
        findViewById<TextView>(R.id.tv_cicle).text= if (favourite) "取消收藏" else "收藏"

        // favourite is read again at tap time, so the string follows its current value even if the
        // label was drawn from an earlier one.
        findViewById<RelativeLayout>(R.id.rl_collect).setOnClickListener {
            listener.click(if (favourite) "uncollect" else "collect")
            dismiss()
        }
    }

    interface clickTypeListener{
        fun click(@NotNull type:String)
    }
}
