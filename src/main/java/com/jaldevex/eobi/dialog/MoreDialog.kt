/*
 * Shows a full-width sheet at the bottom of the window with a confirm option and a cancel option.
 * Only the confirm tap reaches deleteListener.sure, and both taps close the sheet.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.jaldevex.eobi.R

class MoreDialog : Dialog {

    var listener: deleteListener

    constructor(context: Context, listener: deleteListener) : super(
        context, R.style.ActionSheetDialogStyle
    ) {
        this.listener = listener
    }

    /**
     * The layout and window size are set here rather than in the constructor, so they take effect
     * the first time the dialog is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mes_more)
        val window = window!!
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener.sure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Call this only after show(), once onCreate has run, because tv_mes_title exists only after
     * the layout is set.
     */
    fun setTitle(str: String): MoreDialog {
        findViewById<TextView>(R.id.tv_mes_title).text = str
        return this
    }

    fun setSureTitle(str: String): MoreDialog {
        findViewById<TextView>(R.id.tv_sure).text = str
        return this
    }

    interface deleteListener {
        fun sure()
    }
}
