/*
 * Binds a TopicVo into the plain topic row: name, messageCounts followed by the participation
 * suffix, and totalReadCounts as text, under TYPE_NOMAL.
 */
package com.jaldevex.eobi.message.adapter

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jaldevex.eobi.R
import com.jaldevex.eobi.TopicVo

class ItemNomalProvider : BaseItemProvider<TopicVo>() {
    override val itemViewType: Int
        get() = TYPE_NOMAL
    override val layoutId: Int
        get() = R.layout.item_topic_home_nomal

    override fun convert(helper: BaseViewHolder, item: TopicVo) {
        helper.setText(R.id.tv_content, item.name)
        helper.setText(R.id.tv_person_cout, item.messageCounts.toString() + "人参与")
        helper.setText(R.id.tv_read_cout, item.totalReadCounts.toString())
    }
}
