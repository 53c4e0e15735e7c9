package com.jaldevex.eobi.publish.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.jaldevex.eobi.NewsBean

class PkAdapter(var type: Int) : BaseProviderMultiAdapter<NewsBean>() {
    init {
        addItemProvider(ItemLeftProvider())
        addItemProvider(ItemRightProvider())
    }

    /**
     * The type is per adapter, not per item: 0 puts every row on the left, any other value on the
     * right.
     */
    override fun getItemType(data: List<NewsBean>, position: Int): Int {
        return when (type) {
            0 -> {
                TYPE_LEFT
            }
            else -> {
                TYPE_RIGHT
            }
        }
    }
}
