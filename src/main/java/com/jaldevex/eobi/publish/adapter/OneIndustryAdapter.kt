/*
 * Binds each OneBean to an item_area_left row, whose marker view, ll background and tv_type color
 * follow isSelect.
 */
package com.jaldevex.eobi.publish.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.OneBean
import com.jaldevex.eobi.R

class OneIndustryAdapter : BaseQuickAdapter<OneBean, BaseViewHolder>(R.layout.item_area_left) {

    override fun convert(holder: BaseViewHolder, item: OneBean) {
        // Both branches set visibility, background and text color, so a recycled row keeps nothing
        // from the item it showed before.
        if (item.isSelect) {
            holder.setVisible(R.id.view, true)
            holder.setBackgroundColor(R.id.ll, Color.WHITE)
            holder.setTextColor(R.id.tv_type, Color.parseColor("#367AC7"))
        } else {
            holder.setVisible(R.id.view, false)
            holder.setTextColor(R.id.tv_type, Color.parseColor("#666666"))
            holder.setBackgroundColor(R.id.ll, Color.parseColor("#FFFAFAFA"))
        }
        holder.setText(R.id.tv_type, item.tagName)
    }
}
