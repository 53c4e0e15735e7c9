/*
 * Runs a rich-text editor screen in which a ToolView toolbar and a RichEditor drive each other.
 * Each toolbar command first gives the editor focus. It then either shows or hides the soft
 * keyboard, or calls a formatting method on the editor. Two editor callbacks report back to the
 * toolbar: an empty text length clears the toolbar, and a change in decoration sends the names of
 * the active RichEditor.Type values to styleCheck. All wiring happens once, in initViewAndEvents,
 * and the resume and event hooks are left empty.
 */
package com.jaldevex.eobi.publish

import android.app.Activity
import com.example.library.BaseActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.jaldevex.eobi.R
import com.jaldevex.eobi.view.ClickType
import com.jaldevex.eobi.view.RichEditor
import com.jaldevex.eobi.view.ToolView

class RichEditorActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_rich_editor

    }

    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }

    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
        val toolView = findViewById<ToolView>(R.id.tool_view)
        toolView.commendListener = object : ToolView.CommendListener{
            override fun commend(type: ClickType) {
                // Focus is requested before every command, so the keyboard and formatting calls
                // that follow act on the editor and not on whichever view last held focus.
                findViewById<RichEditor>(R.id.rich_editor).requestFocus()
                // Of the ten handled types, TYPE_KEY_BORD, TYPE_CHOOSE_INSTURY,
                // TYPE_CHOOSE_COMPANY and TYPE_TOPIC show the soft input, TYPE_FONT and TYPE_SORT
                // hide it, and the other four call straight into the editor; any unlisted
                // ClickType only gets the focus request.
                when (type) {
                    ClickType.TYPE_KEY_BORD -> {
                        showSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }
                    ClickType.TYPE_FONT -> {
                        hideSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }
                    ClickType.TYPE_CHOOSE_INSTURY -> {
                        showSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }
                    ClickType.TYPE_PHOTO -> {
                        findViewById<RichEditor>(R.id.rich_editor).edThishtml()
                    }
                    ClickType.TYPE_CHOOSE_COMPANY -> {
                        showSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }
                    ClickType.TYPE_TOPIC -> {
                        showSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }
                    ClickType.TYPE_BOLD -> {
                        findViewById<RichEditor>(R.id.rich_editor).setBold()
                    }
                    ClickType.TYPE_LIST_LEFT -> {
                        findViewById<RichEditor>(R.id.rich_editor).setLeft()
                    }
                    ClickType.TYPE_LIST_ORDER -> {
                        findViewById<RichEditor>(R.id.rich_editor).setNumbers()
                    }
                    ClickType.TYPE_SORT -> {
                        hideSoftInput(findViewById<RichEditor>(R.id.rich_editor))
                    }

                }

            }

        }

        findViewById<RichEditor>(R.id.rich_editor).setOnTextLengthChangeListener(object :
            RichEditor.OnTextLengthChangeListener {
            override fun onTextLengthChange(count: Long) {
                // Only an editor that is exactly empty resets the toolbar; a count that drops to 1
                // leaves the toolbar state as it was.
                if (count==0L){
                    toolView.clear()
                }
            }
        })

        toolView.keyBord(this)

        findViewById<RichEditor>(R.id.rich_editor).setOnDecorationChangeListener(object : RichEditor.OnStateChangeListener{
            override fun onStateChangeListener(text: String?, types: MutableList<RichEditor.Type>?) {
                // Each active Type is passed as its enum name, so ToolView matches styles by
                // string and its highlighted buttons mirror whatever decoration set the editor
                // reports.
                findViewById<ToolView>(R.id.tool_view).styleCheck(types!!.map { it.name })
            }
        })

    }

    override fun requestDataOnResume() {

    }

    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }

}
