/*
 * Turns a collect request's success into a boolean for fuc: type 0 gives false and any other value
 * gives true, followed by a matching toast. It launches on the Main dispatcher of the caller's
 * scope, so cancelling that scope drops the update.
 */
package com.jaldevex.eobi.utils

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ListCollectCallBack(private val type: Int,
                          private val fuc: (Boolean) -> Unit,
                          private val scope: CoroutineScope): NetCallBack<Result<Boolean>>() {
    override fun onNetSuccess(data: Result<Boolean>) {
        scope.launch(Dispatchers.Main) {
            fuc.invoke(type != 0)
            toast(if (type == 0) "取消收藏" else "已收藏")
        }
    }

    override fun onNetFailed(e: ApiException?) {

    }
}
