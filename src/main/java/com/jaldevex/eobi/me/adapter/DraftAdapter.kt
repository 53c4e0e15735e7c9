/*
 * Binds each DraftListBean to an item_draft row: content passed through changeColor, the edit time
 * prefixed with "编辑于", and the title hidden when null or empty.
 */
package com.jaldevex.eobi.me.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.changeColor

class DraftAdapter :BaseQuickAdapter<DraftListBean,BaseViewHolder>(R.layout.item_draft) {
    override fun convert(holder: BaseViewHolder, item: DraftListBean) {
        holder.setText(R.id.content,changeColor(item.content))
        holder.setText(R.id.time,"编辑于"+item.pubTime)
        holder.setText(R.id.title,item.title)
        holder.setGone(R.id.title,item.title.isNullOrEmpty())

    }

}
