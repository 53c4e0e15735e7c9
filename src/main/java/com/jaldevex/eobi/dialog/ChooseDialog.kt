/*
 * Shows a bottom list of strings from a DialogBean, each drawn in the bean's color, and reports
 * the tapped row's index to listener before closing. The bean's items go straight into
 * ChooseTxtAdapter, whose item click listener is the only path from a row to choosed. Cancel
 * closes without a callback.
 */
package com.jaldevex.eobi.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R

class ChooseDialog(context: Context, bean: DialogBean, listener: chooseListener) : Dialog(context, R.style.ActionSheetDialogStyle) {

    private var bean: DialogBean? = bean
    private var listener: chooseListener? = listener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choose_item)
        ButterKnife.bind(this)
        val items = bean?.items
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        // bean is asserted non-null here, while items may still be null and is passed to setList
        // unchanged.
        val adapter = ChooseTxtAdapter(bean!!.color)
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
        adapter.setList(items)

        val lp = window!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        //将属性设置给窗体
        window!!.attributes = lp
        adapter.setOnItemClickListener { _, _, position ->
            listener?.choosed(position)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            dismiss()
        }
    }

    inner class ChooseTxtAdapter(val color:Int) : BaseQuickAdapter<String,BaseViewHolder>(R.layout.layout_choose_text) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_txt,item)
            helper.setTextColor(R.id.tv_txt,color)
            // Hides the divider under the last row only: with three items, position 2 hides it and
            // positions 0 and 1 show it. The else branch is needed because holders are reused
            // across rows.
            if(helper.layoutPosition==data.size-1){
                helper.setGone(R.id.view,true)
            }else{
                helper.setGone(R.id.view,false)
            }
        }

    }

     class DialogBean(var items:MutableList<String>?,var color:Int)


    interface chooseListener {
        fun choosed(position:Int)
    }
}
