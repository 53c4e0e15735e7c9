/*
 * Binds each CompanyBean into an item_company row with a rounded logo (falling back to
 * ic_company_logo), the brief name, the brief intro, and a follow button whose look comes from
 * isFollowed.
 */
package com.jaldevex.eobi.company.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class CompanyListAdapter : BaseQuickAdapter<CompanyBean, BaseViewHolder>(R.layout.item_company) {

    override fun convert(holder: BaseViewHolder, item: CompanyBean) {
        // A null logo shows the default picture, also in a recycled row.
        if (item.logo != null) {
            ImageLoad.loadRoundNoCropImgWithDefaultPic(item.logo, holder.getView<ImageView>(R.id.img), 20,R.drawable.ic_company_logo)
        } else {
            Glide.with(BiApplication.context!!).clear(holder.getView<ImageView>(R.id.img))
            holder.setImageResource(R.id.img, R.drawable.ic_company_logo)
        }
        var tvFollow =holder.getView<TextView>(R.id.tv_follow)
        // An isFollowed of 0 means not yet followed, so the button is selected and reads "+关注".
        // Any other value, such as 1, leaves it unselected with "已关注".
        tvFollow.isSelected =(item.isFollowed == 0)
        tvFollow.text =if(item.isFollowed == 0) "+关注" else "已关注"
        holder.setText(R.id.name, item.briefName)
        holder.setText(R.id.tip, item.briefIntro)
    }
}
