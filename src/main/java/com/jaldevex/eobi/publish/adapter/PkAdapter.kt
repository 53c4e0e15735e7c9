/*
 * Shows every NewsBean in one of two row layouts: both providers are registered at construction,
 * and getItemType returns TYPE_LEFT when type is 0 and TYPE_RIGHT for any other value, whatever
 * the position or data.
 */
@file:JvmName("PkAdapterKt")

package com.jaldevex.eobi.publish.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.jaldevex.eobi.NewsBean

const val TYPE_LEFT = 0

const val TYPE_RIGHT = 1

class PkAdapter(var type: Int) : BaseProviderMultiAdapter<NewsBean>() {
    init {
        addItemProvider(ItemLeftProvider())
        addItemProvider(ItemRightProvider())
    }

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
