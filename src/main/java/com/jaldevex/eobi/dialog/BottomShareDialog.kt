/*
 * Shows a bottom share sheet. The three share rows report 0, 1 or 2 to listener and close the
 * sheet, cancel only closes it, and the optional edit row runs fuc. isHidePic and isHideEdit are
 * read only in onCreate, which a Dialog runs on its first show, so they must be set before that.
 * By default the picture row shows and the edit row is hidden.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.jaldevex.eobi.R

class BottomShareDialog(context: Context, var listener : BottomShareDialog.shareListener) : Dialog(context, R.style.ActionSheetDialogStyle) {

    var isHidePic=false
    var isHideEdit=true
    var fuc:(()->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        //获得窗体对象
        val window = window
        //获得窗体的属性
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        //将属性设置给窗体
        window.attributes = lp
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            listener.share(0)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cicle).setOnClickListener {
            listener.share(1)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_pic).setOnClickListener {
            listener.share(2)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
        if(isHidePic){
            findViewById<TextView>(R.id.tv_pic).visibility=View.GONE
        }

        if(isHideEdit){
            findViewById<TextView>(R.id.tv_edit).visibility=View.GONE
        }

        // fuc is looked up when the row is tapped, not at creation, so it must be assigned before
        // the edit row can be used.
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            fuc!!.invoke()
            dismiss()
        }
    }

    interface shareListener{
        fun share(type:Int)
    }
}
