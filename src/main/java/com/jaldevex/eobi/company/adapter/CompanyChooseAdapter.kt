/*
 * Binds each CompanyBean into an item_company_choose row with its logo loaded through ImageLoad
 * and its brief name, and hides the delete icon whenever isShowDelete is false.
 */
package com.jaldevex.eobi.company.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.ImageLoad

class CompanyChooseAdapter : BaseQuickAdapter<CompanyBean, BaseViewHolder>(R.layout.item_company_choose) {

    /**
     * Read on every bind, so after it changes, rows already on screen keep their old delete-icon
     * state until they are bound again.
     */
    var isShowDelete =true

    override fun convert(holder: BaseViewHolder, item: CompanyBean) {
        // A null logo clears the image, so a recycled row does not keep the one it showed before.
        if (item.logo != null) {
            ImageLoad.loadRoundNoCropImg(item.logo, holder.getView<ImageView>(R.id.img), 20)
        } else {
            Glide.with(BiApplication.context!!).clear(holder.getView<ImageView>(R.id.img))
        }
        holder.setText(R.id.tv, item.briefName)
        holder.setGone(R.id.img_delete,!isShowDelete)
    }
}
