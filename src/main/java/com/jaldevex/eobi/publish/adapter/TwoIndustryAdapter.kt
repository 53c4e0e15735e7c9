/*
 * Binds each TwoBean to an item_area_right row, coloring tv_type by isSelect and deciding whether
 * the right view shows.
 */
package com.jaldevex.eobi.publish.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TwoBean

class TwoIndustryAdapter : BaseQuickAdapter<TwoBean, BaseViewHolder>(R.layout.item_area_right) {

    override fun convert(holder: BaseViewHolder, item: TwoBean) {
        if (item.isSelect) {
            holder.setTextColor(R.id.tv_type, Color.parseColor("#367AC7"))
        } else {
            holder.setTextColor(R.id.tv_type, Color.parseColor("#FF666666"))
        }
        // The first row always hides right; other rows hide it only when biTagPVOS is null or
        // empty, so a two-entry list shows it.
        if (holder.adapterPosition == 0) {
            holder.setGone(R.id.right, true)
        } else {
            holder.setGone(R.id.right, item.biTagPVOS == null || item.biTagPVOS!!.isEmpty())
        }
        holder.setText(R.id.tv_type, item.tagName)
    }
}
