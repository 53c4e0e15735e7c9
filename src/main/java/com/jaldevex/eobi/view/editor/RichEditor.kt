/*
 * Implements a text editor that styles newly entered text and treats inserted quote and industry
 * entries as single blocks. Each change first passes through onTextChanged, which records the
 * inserted range. Then afterTextChanged lays style spans over that range and, if insertMes or
 * insertIndustry has just armed a flag, adds a BiSpan or IndustrySpan. onSelectionChanged pushes a
 * caret out of those spans. delete, reached through the wrapped input connection on backspace,
 * removes a whole span at once and reports it. Typing a dollar sign asks the chooseListener to
 * open a picker.
 */
package com.jaldevex.eobi.view.editor

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

import androidx.appcompat.widget.AppCompatEditText

import com.example.library.Utils.MyLog

class RichEditor : AppCompatEditText,TextWatcher {

    private var regex = "\\$.*?\\$" // \$+任意字符+\$

    var edtContentListener:contentCountListener ?= null
    /**
     * Setting this lays a size span of 22 or 18 dip over the whole current text, not only over
     * text typed later.
     */
    var isHeading:Boolean = false
        set(value) {
            field = value
            if(value){
                val sizeSpan = AbsoluteSizeSpan(22, true)
                text?.setSpan(sizeSpan, 0, text!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }else{
                val sizeSpan = AbsoluteSizeSpan(18, true)
                text?.setSpan(sizeSpan, 0, text!!.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
    /**
     * Nothing in this class sets these; afterTextChanged reads them to pick the style of each
     * newly entered range.
     */
    var isBlod:Boolean = false
    var isIntaic:Boolean = false

    /**
     * Range of the last change, written by onTextChanged and read by afterTextChanged; inserting 3
     * characters at offset 5 gives 5 and 8.
     */
    private var startIndex:Int = 0
    private var endIndex:Int = 0
    /**
     * Armed by insertMes and cleared by afterTextChanged after one use, so only the insert that
     * follows gets a BiSpan.
     */
    private var isQuote:Boolean = false//引用别人
    private var isChooseIndustry:Boolean = false
    /**
     * Entry whose url is passed to the next span; it is kept after use and replaced by the next
     * insert.
     */
    private var bean:EditorInsertBean ?= null
    var listener:chooseListener ?= null
    var delete:deleteListener ?= null

    constructor(context: Context) : super(context){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context)
    }

    /**
     * Checks each BiSpan and IndustrySpan. For a span over 4 to 9, any selStart from 5 to 8 moves
     * the caret to 4, so the caret can sit before or after a block but never inside it.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        var companySpans = text!!.getSpans(0, text!!.length, BiSpan::class.java)
        for (span in companySpans) {
            val starts = text!!.getSpanStart(span)
            val end = text!!.getSpanEnd(span)
            if (starts + 1 <= selStart && end > selStart) {
                setSelection(starts)
            }
        }
        var industrySpans = text!!.getSpans(0, text!!.length, IndustrySpan::class.java)
        for (span in industrySpans) {
            val starts = text!!.getSpanStart(span)
            val end = text!!.getSpanEnd(span)
            if (starts + 1 <= selStart && end > selStart) {
                setSelection(starts)
            }
        }
    }

    private fun init(context: Context){
        // Replaces any earlier filters and returns every input unchanged; its only effect is
        // calling gotoChoose when the inserted source is exactly a dollar sign.
        filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
                if (source == "$"){
                    listener?.gotoChoose()
                    return "$"
                }
                return source
            }

        })
        addTextChangedListener(this)
    }

    /**
     * Handles backspace. A caret inside or at the end of a BiSpan, then of an IndustrySpan,
     * deletes the whole span; for a span over 4 to 9, a caret from 5 to 9 removes 4 to 9. The
     * listener then gets the span's text, trimmed and stripped of dollar signs or of the letter i.
     */
    fun delete(){
        var index = 0
        var companySpans = text!!.getSpans(0, text!!.length, BiSpan::class.java)
        for (span in companySpans) {
            val starts = text!!.getSpanStart(span)
            val end = text!!.getSpanEnd(span)
            MyLog.e("tag",starts.toString())
            MyLog.e("tagd",end.toString())
            if (starts + 1 <= selectionStart && end >= selectionStart) {
                val soureText = text!!.subSequence(starts, end).toString().replace("$", "").trim()
                MyLog.e("sub", soureText)
                text!!.delete(starts, end)
                delete?.deleteIndex(index, soureText)
                return
            }
            // The index counts spans in getSpans order, and that count is what the delete listener
            // receives.
            index++
        }
        index = 0
        var industrySpans = text!!.getSpans(0, text!!.length, IndustrySpan::class.java)
        for (span in industrySpans) {
            val starts = text!!.getSpanStart(span)
            val end = text!!.getSpanEnd(span)
            if (starts + 1 <= selectionStart && end >= selectionStart) {
                val soureText = text!!.subSequence(starts, end).toString().replace("i", "").trim()
                text!!.delete(starts, end)
                delete?.deleteIndustry(index, soureText)
                return
            }
            index++
        }
        // Without a matching span, a selection is removed, or else the single character before the
        // caret; a caret at 0 deletes nothing.
        if(selectionStart != selectionEnd){
            text!!.delete(selectionStart,selectionEnd)
        }else if(selectionEnd>0){
            text!!.delete(selectionEnd-1,selectionEnd)
        }
    }

    /**
     * Arms isQuote before inserting, so the afterTextChanged run this insert fires wraps bean.str
     * in a BiSpan carrying bean.url.
     */
    fun insertMes(bean:EditorInsertBean){
        isQuote = true
        this.bean = bean
        text?.insert(selectionStart,bean.str)
    }

    fun insert(span:SpannableString){
        MyLog.e("aa", span.toString())
        text?.insert(selectionStart, span)
    }

    /**
     * Same as insertMes but arms an IndustrySpan, and it also resets the text color of the whole
     * view.
     */
    fun insertIndustry(bean:EditorInsertBean){
        isChooseIndustry = true
        this.bean = bean
        text?.insert(selectionStart,bean.str)
        setTextColor(Color.parseColor("#333333"))
    }

    //监听其两个参数，主要作用是防止输入法联想输入导致样式出错
    override fun onTextChanged(txt: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // Only the inserted side is kept: replacing 2 characters with 5 at offset 10 yields 10 to
        // 15.
        startIndex = start  //取样点开始
        endIndex = startIndex + lengthAfter //取样点结束
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(editable: Editable) {
        // The content listener is told of every change, deletions included.
        edtContentListener?.edtContent()
        // Deletions make endIndex equal startIndex, so they add no spans.
        if(endIndex > startIndex){  //输入以及联想输入时成立
            if(isBlod && isIntaic){
                editable.setSpan(StyleSpan(Typeface.BOLD_ITALIC),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }else{
                // A NORMAL span is laid first, and bold and italic spans are then stacked on top
                // of it.
                editable.setSpan(StyleSpan(Typeface.NORMAL),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                Log.e("blod", "$isBlod / $isIntaic")
                if(isBlod)
                    editable.setSpan(StyleSpan(Typeface.BOLD),startIndex,endIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if(isIntaic)
                    // The italic span is inclusive at both ends, so it grows with text typed at
                    // its edges, unlike the exclusive bold span.
                    editable.setSpan(StyleSpan(Typeface.ITALIC),startIndex,endIndex,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if((!isBlod).and(!isIntaic))
                    editable.setSpan(StyleSpan(Typeface.NORMAL),startIndex,endIndex,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // The range here is exactly the inserted bean.str, so the span covers only that text,
            // and the flag is consumed at once.
            if(isQuote){
                editable.setSpan(BiSpan(bean?.url.toString()),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                isQuote = false
            }
            if(isChooseIndustry){
                editable.setSpan(IndustrySpan(bean?.url.toString()),startIndex,endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                isChooseIndustry = false
            }
        }
    }

    /**
     * Wraps the keyboard's connection so soft-keyboard deletes reach delete().
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        val connection = super.onCreateInputConnection(outAttrs)
        return ZanyInputConnection(connection,true)
    }
    inner class ZanyInputConnection(target: InputConnection, mutable: Boolean) : InputConnectionWrapper(target, mutable) {
        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Consumes the key-down and runs delete() itself, so the default one-character delete
            // does not also run; key-up passes through.
            if(event.action == KeyEvent.ACTION_DOWN &&  event.keyCode == KeyEvent.KEYCODE_DEL){//代表的删除键
                delete()//需要调用这个方法才可以回删朋友圈的@人格式
                return true
            }
            return super.sendKeyEvent(event)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // A one-character backward delete becomes a synthetic delete key press and so runs
            // through sendKeyEvent and delete(); any other length uses the default handling.
            return if (beforeLength == 1 && afterLength == 0) {
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL))
            } else super.deleteSurroundingText(beforeLength, afterLength)
        }
    }

    /**
     * Receives, for a span removed by delete, its index among spans of its kind and its cleaned
     * text.
     */
    interface deleteListener{
        fun deleteIndex(index:Int, str:String)
        fun deleteIndustry(index: Int, str: String)
    }

    interface chooseListener{
        fun gotoChoose()
        fun goIndustry()
    }

    interface contentCountListener{
        fun edtContent()
    }

    /**
     * Text to insert, and the url handed to the span laid over that text.
     */
    class EditorInsertBean{
        var str = ""
        var url = ""
    }
}
