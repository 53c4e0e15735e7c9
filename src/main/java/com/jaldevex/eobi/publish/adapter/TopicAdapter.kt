/*
 * Binds each TopicListBean to an item_topic row: a circle-loaded picture from pictureUrl, the
 * name, and messageCounts followed by a fixed suffix.
 */
package com.jaldevex.eobi.publish.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.utils.ImageLoad

class TopicAdapter : BaseQuickAdapter<TopicListBean, BaseViewHolder>(R.layout.item_topic) {
    override fun convert(holder: BaseViewHolder, item: TopicListBean) {
        ImageLoad.loadCircleImg(item.pictureUrl, holder.getView(R.id.img))
        holder.setText(R.id.tv_type, item.messageCounts.toString() + "讨论")
        holder.setText(R.id.title, item.name)
        // img_official is gone when type is the string "1" and shown otherwise.
        holder.setGone(R.id.img_official, item.type == "1")

    }
}
