/*
 * Posts topicId and type to the topic feedback endpoint and lets FeedBackTopicCallBack deliver the
 * resulting TopicVo to fuc.
 */
package com.jaldevex.eobi.utils

import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.TopicVo

fun feedBackTopicTask(topicId: String, type: Int, fuc: (TopicVo) -> Unit){
    VMRetrofitManager.getInstane().post("https://api.app.example/api/1.4/topic/feedback", mapOf(
            "topicId" to topicId,
            "type" to type
    ), FeedBackTopicCallBack(fuc))
}
