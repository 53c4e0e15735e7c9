/*
 * Shows each Tag's tagName in a TextView whose selected state follows Tag.select, so changing
 * select and rebinding the row changes only how that row looks.
 */
package com.jaldevex.eobi.company.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.Tag

class CompanyTypeAdapter  : BaseQuickAdapter<Tag, BaseViewHolder>(R.layout.item_company_list_type) {
    override fun convert(holder: BaseViewHolder, item: Tag) {
        var tv =holder.getView<TextView>(R.id.tv)
        tv.isSelected =item.select
        holder.setText(R.id.tv,item.tagName)
    }
}
