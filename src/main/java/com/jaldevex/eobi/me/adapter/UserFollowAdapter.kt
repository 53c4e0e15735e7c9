/*
 * Binds each UserFollowBean to an item_user_follow row, showing briefName and loading logo into
 * the image through ImageLoad.loadUrl.
 */
package com.jaldevex.eobi.me.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.UserFollowBean
import com.jaldevex.eobi.utils.ImageLoad

class UserFollowAdapter : BaseQuickAdapter<UserFollowBean, BaseViewHolder>(R.layout.item_user_follow) {
    /**
     * Shared by every row and read during binding, so toggling it affects only rows bound
     * afterwards.
     */
    var isShowCancle = true
    override fun convert(holder: BaseViewHolder, item: UserFollowBean) {
        holder.setText(R.id.tv_name,item.briefName)
        ImageLoad.loadUrl(item.logo,holder.getView<ImageView>(R.id.img))
        holder.setGone(R.id.tv_cancle_follow,!isShowCancle)
    }
}
