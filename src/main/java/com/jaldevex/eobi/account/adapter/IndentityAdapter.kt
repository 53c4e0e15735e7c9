/*
 * Binds each user item into an item_indentity row. The row gets an avatar area built from the
 * photo and name, a badge and main tag chosen by primaryFlag and userLevel, the name, an optional
 * remark, and today's publish count. The picker activity reads this adapter's data list to return
 * the tapped item.
 */
package com.jaldevex.eobi.account.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.VestUserBean
import com.jaldevex.eobi.utils.userPhotoMessage

class IndentityAdapter :
    BaseQuickAdapter<VestUserBean, BaseViewHolder>(R.layout.item_indentity) {
    override fun convert(holder: BaseViewHolder, item: VestUserBean) {
        userPhotoMessage(item.photo,item.userName,holder.getView<RelativeLayout>(R.id.rl_bg))
        val imgCertified = holder.getView<ImageView>(R.id.img_certified)
        // Flag 0 shows the badge only for a nonzero userLevel: blue for 1, yellow otherwise. Flag
        // 1 shows the main tag. Any other flag leaves the recycled row's previous state.
        when (item.primaryFlag) {
            0 -> {
                holder.setGone(R.id.tv_main,true)
                imgCertified.visibility = if (0 == item.userLevel) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // The image is set even when the badge is hidden. With userLevel 2 it shows
                // yellow, and with 1 it shows blue.
                imgCertified.setImageResource(if (1 == item.userLevel) {
                    R.drawable.ic_vip_blue_13 //蓝v横式
                } else {
                    R.drawable.ic_vip_yellow_13//黄v横式
                })
            }
            1 -> {
                imgCertified.setImageResource(R.drawable.ic_main_tag)
                imgCertified.visibility = View.VISIBLE
                holder.setGone(R.id.tv_main,false)
            }
        }
        holder.setText(R.id.me_name,item.userName)
        holder.setText(R.id.tv_remark,item.meno)
        // A null meno makes the safe call return null, and the elvis turns that into false. So the
        // remark is hidden for null or empty text.
        holder.setGone(R.id.tv_remark, !(item.meno?.isNotEmpty()?:false))
        holder.setText(R.id.tv_pulished,"今日已发布  ${item.publishCount}")
    }

}
