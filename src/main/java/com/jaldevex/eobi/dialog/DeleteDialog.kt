/*
 * Shows a bottom confirmation sheet. Its only wired control, tv_cancle, runs fuc and then closes
 * the dialog.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import com.jaldevex.eobi.R

class DeleteDialog(context: Context, var fuc:()->Unit) : Dialog(context, R.style.ActionSheetDialogStyle) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete)
        //获得窗体对象
        val window = window
        //获得窗体的属性
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        //将属性设置给窗体
        window.attributes = lp
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            // fuc runs before dismiss, so it executes while the dialog is still showing.
            fuc.invoke()
            dismiss()
        }
    }


}
