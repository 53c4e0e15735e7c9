/*
 * Posts a praise request for one message and hands the CountBean from the response to fuc on the
 * main thread. The body carries messageId and a withUnLike flag taken from type: for example, type
 * 0 sends true and type 1 sends false. fuc is not called when the request fails.
 */
package com.jaldevex.eobi.utils

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.CountBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun listPraiseTask(url: String, messageId: String, type: Int, scope: CoroutineScope, fuc: (CountBean) -> Unit) {
    // withUnLike is sent as true only when type is 0.
    VMRetrofitManager.getInstane().post(url,
        mapOf(Pair("messageId", messageId), Pair("withUnLike", type == 0)),
        object: NetCallBack<Result<CountBean>>(){
            // fuc runs on the main thread through scope.
            override fun onNetSuccess(data: Result<CountBean>) {
                scope.launch(Dispatchers.Main){
                    fuc(data.data)
                }
            }

            override fun onNetFailed(e: ApiException?) {
            }

        })

}
