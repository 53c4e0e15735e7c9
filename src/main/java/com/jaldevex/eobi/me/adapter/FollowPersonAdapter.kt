/*
 * Binds each FollowPersonBean to an item_follow_person row: avatar through userPhotoMessage, name,
 * intro, fan count with a "粉丝" suffix and a level badge. isShowCancle shows or hides the unfollow
 * view on every row.
 */
package com.jaldevex.eobi.me.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.FollowPersonBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.userPhotoMessage

class FollowPersonAdapter :BaseQuickAdapter<FollowPersonBean,BaseViewHolder>(R.layout.item_follow_person) {
    /**
     * Read inside convert, so a change affects only rows bound after it.
     */
    var isShowCancle = true
    override fun convert(holder: BaseViewHolder, item: FollowPersonBean) {
       userPhotoMessage(item.photo,item.userName,holder.getView<RelativeLayout>(R.id.iv_photo))
        holder.setText(R.id.tv_name,item.userName)
        holder.setText(R.id.tv_remark,item.intro)
        holder.setText(R.id.tv_fans_count,item.fansCountStr+"粉丝")
        holder.setGone(R.id.tv_cancle_follow,!isShowCancle)
        // Level 0 hides the badge.
        if (item.userLevel==0){
            holder.setGone(R.id.v_vip,true)
        }else{
            holder.setGone(R.id.v_vip,false)
        }
        // Level 1 gets the blue icon and any other non-zero level gets the yellow one.
        holder.setImageResource(R.id.v_vip,if (item.userLevel==1) R.drawable.ic_vip_blue_18 else R.drawable.ic_vip_yellow_18)
    }
}
