package com.jaldevex.eobi.utils

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.CountBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * 使用之前把url和scope赋值
 */
fun listTread(url: Ref.ObjectRef<*>, messageId:String, scope: Ref.ObjectRef<*>, fuc: (CountBean) -> Unit){
    VMRetrofitManager.getInstane().post(url.element as String, mapOf(Pair("messageId",messageId)),
        object : NetCallBack<Result<CountBean>>() {
            // fuc is launched in scope.element, so it does not run if that scope is already
            // cancelled.
            override fun onNetSuccess(data: Result<CountBean>) {
                (scope.element as CoroutineScope).launch(Dispatchers.Main) {
                    fuc(data.data)
                }
            }

            // Errors are dropped, so callers get no callback on failure.
            override fun onNetFailed(e: ApiException?) {
            }

        })
}
