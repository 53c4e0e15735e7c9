@file:JvmName("TopicStatusAdapterKt")

package com.jaldevex.eobi.message.adapter

/**
 * View type keys returned by TopicStatusAdapter.getItemType.
 */
const val TYPE_UNJOIN = 0
const val TYPE_JOINED = 1
const val TYPE_NOMAL = 2
