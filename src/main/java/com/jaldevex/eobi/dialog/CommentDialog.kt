/*
 * Shows a bottom input sheet with the given hint and opens the soft keyboard on it. On publish it
 * passes the trimmed text to commentListener, hides the keyboard and closes. showSoftInput and
 * hideSoftInput both look up edt_content in this dialog's view, so they work only after onCreate
 * has set the content view.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.jaldevex.eobi.R
import com.jaldevex.eobi.view.ClearEditText

import org.jetbrains.annotations.NotNull

class CommentDialog(var mContext: Context, var commentListener: CommentDialog.CommentListener, var hint:String) : Dialog(mContext, R.style.ActionSheetDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comment)
        //获得窗体对象
        val window = window
        //获得窗体的属性
        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        //将属性设置给窗体
        window.attributes = lp
        findViewById<ClearEditText>(R.id.edt_content).apply {
            requestFocus()
            setHint(this@CommentDialog.hint)
        }
        // The 200 ms delay lets the field take focus and attach to its window before the keyboard
        // is requested.
        findViewById<ClearEditText>(R.id.edt_content).postDelayed({showSoftInput()},200)
        findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            // Surrounding spaces are trimmed, so "  hi " is sent as "hi" and blank input is sent
            // as an empty string.
            commentListener.send(findViewById<ClearEditText>(R.id.edt_content).text.toString().trim())
            // The keyboard is hidden before dismiss, while the field still holds its window token.
            hideSoftInput()
            dismiss()
        }
    }

    interface CommentListener{
        fun send(@NotNull content:String)
    }

    fun showSoftInput(){
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById<ClearEditText>(R.id.edt_content), 0)
    }
    fun hideSoftInput(){
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<ClearEditText>(R.id.edt_content).windowToken, 0)
    }


}
