/*
 * Turns a network result carrying a TopicVo into a plain callback: on success the payload goes to
 * fuc, and on failure a fixed message goes to toast, both on the main thread.
 */
package com.jaldevex.eobi.utils

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.TopicVo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FeedBackTopicCallBack(private val fuc: (TopicVo) -> Unit): NetCallBack<Result<TopicVo>>() {
    override fun onNetSuccess(data: Result<TopicVo>) {
        GlobalScope.launch(Dispatchers.Main) {
            fuc.invoke(data.data)
        }
    }

    override fun onNetFailed(e: ApiException?) {
        GlobalScope.launch(Dispatchers.Main) {
            toast("参与失败，请稍后再试")
        }
    }

}
