/*
 * Posts a tread request for one message and passes the CountBean from the response to fuc on the
 * main thread. Only messageId is sent, VMRetrofitManager reports back through the NetCallBack, and
 * fuc is not called when the request fails.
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

fun listTreadTask(url: String, messageId:String, scope: CoroutineScope, fuc: (CountBean) -> Unit){
    VMRetrofitManager.getInstane().post(url, mapOf(Pair("messageId",messageId)),
        object : NetCallBack<Result<CountBean>>() {
            // fuc is launched in scope, so it does not run if that scope is already
            // cancelled.
            override fun onNetSuccess(data: Result<CountBean>) {
                scope.launch(Dispatchers.Main) {
                    fuc(data.data)
                }
            }

            override fun onNetFailed(e: ApiException?) {
            }

        })
}
