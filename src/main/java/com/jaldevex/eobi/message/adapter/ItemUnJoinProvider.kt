/*
 * Binds a TopicVo into the not-joined topic row: name, totalFeedbackCounts followed by the
 * participation suffix, and the two button labels, with cliam on tv_agree_do and counterclaim on
 * tv_refuse_do.
 */
package com.jaldevex.eobi.message.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicVo

class ItemUnJoinProvider : BaseItemProvider<TopicVo>() {
    override val itemViewType: Int
        get() = TYPE_UNJOIN
    override val layoutId: Int
        get() = R.layout.item_topic_home_unjoin

    override fun convert(helper: BaseViewHolder, item: TopicVo) {
        helper.setText(R.id.tv_content, item.name)
        helper.setText(R.id.tv_person_cout, item.totalFeedbackCounts.toString() + "人参与")
        helper.setText(R.id.tv_agree_do, item.cliam)
        helper.setText(R.id.tv_refuse_do, item.counterclaim)
    }
}
