/*
 * Picks a layout type for each NewsBean row of the message home list, and registers one provider
 * per type so each row is drawn by the news or topic provider.
 */
package com.jaldevex.eobi.message.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.jaldevex.eobi.NewsBean

/**
 * These constants are the values getItemType returns to select between the two registered
 * providers.
 */
const val TYPE_NEWS = 0
const val TYPE_TOPIC = 1
class MessageHomeListAdapter : BaseProviderMultiAdapter<NewsBean>() {
    override fun getItemType(data: List<NewsBean>, position: Int): Int {
        // Only position 2 can use the topic layout, and only when its topicSquareList is
        // non-empty.
        return when(position){
            2->{
                //热 带话题
                if(data[position].topicSquareList.isNullOrEmpty().not()){
                    return TYPE_TOPIC
                }else{
                    // A row at position 2 with a null or empty topic list falls back to the news
                    // layout.
                    TYPE_NEWS
                }
            }
            else ->{
                TYPE_NEWS
            }
        }
    }

    init {
        addItemProvider(ItemNewsProvider())
        addItemProvider(ItemTopicProvider())
    }
}
