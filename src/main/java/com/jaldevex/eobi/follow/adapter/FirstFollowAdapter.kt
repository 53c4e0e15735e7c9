/*
 * Binds each EnterpriseBean into an item_follow cell. The follow label's selected state and text
 * mirror isSelect, the name shows briefName, and the logo is loaded from its URL. The activity
 * flips isSelect and calls notifyItemChanged, so convert is what redraws a toggled cell.
 */
package com.jaldevex.eobi.follow.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.EnterpriseBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class FirstFollowAdapter : BaseQuickAdapter<EnterpriseBean, BaseViewHolder>(R.layout.item_follow) {
    override fun convert(holder: BaseViewHolder, item: EnterpriseBean) {
        val follow = holder.getView<TextView>(R.id.tv_follow)
        follow.isSelected = item.isSelect
        follow.setText(if (item.isSelect) "已关注" else "+关注")
        holder.setText(R.id.tv_name, item.briefName)
        // The logo is loaded when present; otherwise the recycled cell's image is cleared.
        if (item.logo != null){
            ImageLoad.loadUrl(item.logo,holder.getView<ImageView>(R.id.logo))
        } else {
            // Relies on BiApplication.context being set, since the !! throws when it is null.
            Glide.with(BiApplication.context!!).clear(holder.getView<ImageView>(R.id.logo))
        }
    }
}
