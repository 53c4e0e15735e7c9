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
 * Set url.element to a String and scope.element to a CoroutineScope before calling, or the casts
 * below throw.
 */
fun listCollect(url: Ref.ObjectRef<*>, messageId: String, scope: Ref.ObjectRef<*>, fuc: (Any?) -> Unit, type: Int) {
    VMRetrofitManager.getInstane().post(url.element as String, mapOf(Pair("messageId", messageId)),
        object : NetCallBack<Result<CountBean>>() {
            override fun onNetSuccess(data: Result<CountBean>) {
                (scope.element as CoroutineScope).launch(Dispatchers.Main) {
                    fuc(data.data)
                }
            }

            // On failure fuc is never called.
            override fun onNetFailed(e: ApiException?) {
            }

        })
}
