/*
 * Builds a confirmation dialog whose layout is inflated in the constructor, so the chained setters
 * can change its message, optional content text and button labels before it is shown. A required
 * clickListener receives the confirm tap, and an optional cancleListener receives the cancel tap.
 * Both buttons close the dialog.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jaldevex.eobi.R

class MesDialog : Dialog {

    private val listener: clickListener
    /**
     * Optional; when it is unset, the cancel button only closes the dialog.
     */
    private var canclelistener: cancleListener? = null

    interface clickListener {
        fun clickSure()
    }

    interface cancleListener {
        fun clickCacncle()
    }

    constructor(context: Context, listener: clickListener) : super(context, R.style.dialogMes) {
        this.listener = listener
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_mes, null)
        setContentView(view)
        // Taps outside do not close the dialog, but the back key still can, since cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
            canclelistener?.clickCacncle()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            listener.clickSure()
            dismiss()
        }
    }

    fun setCanclelistener(canclelistener: cancleListener): MesDialog {
        this.canclelistener = canclelistener
        return this
    }

    /**
     * Overloads Dialog.setTitle for a String argument: it writes to the tv_mes text view instead
     * of the window title and returns this for chaining.
     */
    fun setTitle(title: String): MesDialog {
        findViewById<TextView>(R.id.tv_mes).text = title
        return this
    }

    /**
     * Hides the cancel button and the view with id view, leaving only the confirm button.
     */
    fun setOneButton(): MesDialog {
        findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
        findViewById<View>(R.id.view).visibility = View.GONE
        return this
    }

    fun setContent(content: String): MesDialog {
        findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_content).text = content
        return this
    }

    /**
     * Also reveals tv_content, so setting a color without setContent shows an empty content view.
     */
    fun setContentColor(color: Int): MesDialog {
        findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_content).setTextColor(color)
        return this
    }

    fun setSure(sure: String): MesDialog {
        findViewById<TextView>(R.id.tv_sure).text = sure
        return this
    }

    fun setCancle(cancle: String): MesDialog {
        findViewById<TextView>(R.id.tv_cancle).text = cancle
        return this
    }
}
