/*
 * Binds each FollowPersonBean to an item_fans row: photo and name go to userPhotoMessage for the
 * avatar container, then the name, intro and fan count with a fixed suffix fill the text views.
 */
package com.jaldevex.eobi.message.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.FollowPersonBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.userPhotoMessage

class FansAdapter :
    BaseQuickAdapter<FollowPersonBean, BaseViewHolder>(R.layout.item_fans) {
    override fun convert(holder: BaseViewHolder, item: FollowPersonBean) {
        userPhotoMessage(item.photo, item.userName, holder.getView<RelativeLayout>(R.id.rll_parentLoc))
        holder.setText(R.id.tv_nick_name,item.userName)
        holder.setText(R.id.tv_remark, item.intro)
        holder.setText(R.id.tv_fans,item.fansCountStr+"粉丝")
    }
}
