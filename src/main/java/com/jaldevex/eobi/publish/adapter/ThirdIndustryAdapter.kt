package com.jaldevex.eobi.publish.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.ThirdBean

/**
 * Third-level industry rows in IndustryFourPopuWindow; each row shows the tag name.
 */
class ThirdIndustryAdapter : BaseQuickAdapter<ThirdBean, BaseViewHolder>(R.layout.item_third_industry) {

    override fun convert(holder: BaseViewHolder, item: ThirdBean) {
        holder.setText(R.id.tv_type, item.tagName)
    }
}
