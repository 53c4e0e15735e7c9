/*
 * Offers a choice between two publish types in a dialog styled as an action sheet. Before closing,
 * it reports 1 for the talking option and 2 for the long-message option to
 * ChoosePublishTypeListener. The close icon dismisses the dialog without a callback.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jaldevex.eobi.R

class PublishDialog : Dialog {

    var choosePublishTypeListener: ChoosePublishTypeListener
    var mContext: Context

    constructor(mContext: Context, choosePublishTypeListener: ChoosePublishTypeListener) : super(
        mContext, R.style.ActionSheetDialogStyle
    ) {
        this.mContext = mContext
        this.choosePublishTypeListener = choosePublishTypeListener
    }

    /**
     * Views and listeners are wired here, so they exist only once the dialog is first shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_publish_choose)
        val window = window!!
        //设置dialog的位置在底部
        val lp = window.attributes
        //将屏幕宽度设置为dialog的宽度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        findViewById<TextView>(R.id.tv_talking).setOnClickListener {
            choosePublishTypeListener.type(1)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_long_mes).setOnClickListener {
            choosePublishTypeListener.type(2)
            dismiss()
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dismiss()
        }
    }

    /**
     * type is 1 or 2, as set by the click handlers in onCreate.
     */
    interface ChoosePublishTypeListener {
        fun type(type: Int)
    }
}
