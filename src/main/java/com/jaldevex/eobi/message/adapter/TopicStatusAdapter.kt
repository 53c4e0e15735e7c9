/*
 * Shows TopicVo rows through three item providers chosen per row: type "1" gives the normal view,
 * otherwise feedback -2 gives unjoined and any other feedback joined.
 */
package com.jaldevex.eobi.message.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.jaldevex.eobi.TopicVo

const val TYPE_UNJOIN = 0
const val TYPE_JOINED = 1
const val TYPE_NOMAL = 2

class TopicStatusAdapter : BaseProviderMultiAdapter<TopicVo>() {

    // 添加provider
    init {
        addItemProvider(ItemUnJoinProvider())
        addItemProvider(ItemJoinedProvider())
        addItemProvider(ItemNomalProvider())

    }

    override fun getItemType(data: List<TopicVo>, position: Int): Int {
        return if (data[position].type == "1") {
            TYPE_NOMAL
        } else {
            when (data[position].feedback) {
                -2 -> TYPE_UNJOIN
                else -> TYPE_JOINED
            }
        }
    }

}
