/*
 * Flow-layout tag adapter that inflates one of three tag layouts for each item, depending on its
 * type, and sets the tag text to showName.
 */
package com.jaldevex.eobi.utils

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.jaldevex.eobi.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class TagLayoutAdapter : TagAdapter<Temp> {
    var temps: List<Temp>

    /**
     * Only list is handed to TagAdapter and decides which tags are shown; temps is kept as a
     * separate field.
     */
    constructor(temps: List<Temp>, list: List<Temp>) : super(list) {
        this.temps = temps
    }

    override fun getView(parent: FlowLayout, position: Int, t: Temp): View {
        val view: View
        // Type 2 uses layout_index_tag, type 3 uses item_tag, and every other type uses
        // item_tag_company; each of these layouts must contain a TextView with id tv_tag.
        when (t.type) {
            //电报专用
            2 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_index_tag, null, false)
                val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
                tv_tag.text = t.showName
            }
            3 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tag, null, false)
                val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
                tv_tag.text = t.showName
            }

            //公司上市

            else -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tag_company, null, false)
                val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
                tv_tag.text = t.showName
            }
        }
        return view
    }

}
