/*
 * Fetches a list of id strings with a GET request that has no parameters, and hands the list to
 * fuc on the main thread.
 */
package com.jaldevex.eobi.utils

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun selfIdsTask(fuc: (List<String>?) -> Unit ){
    VMRetrofitManager.getInstane().get("https://api.app.example/api/1.1/user/vestuser/ids",
        emptyMap<String, Any>(), object : NetCallBack<Result<List<String>>>() {
            override fun onNetSuccess(data: Result<List<String>>) {
                // GlobalScope is never cancelled, so fuc runs whenever the response arrives,
                // unlike the scope-bound callbacks.
                GlobalScope.launch (Dispatchers.Main) {
                    // An empty list becomes null, so fuc gets either null or at least one id.
                    if (data.data.isNullOrEmpty()) {
                        fuc(null)
                    } else {
                        fuc(data.data)
                    }
                }
            }
            override fun onNetFailed(e: ApiException?) {

            }

        })
}
