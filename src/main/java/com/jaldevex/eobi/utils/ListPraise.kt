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

fun listPraise(url: Ref.ObjectRef<*>, messageId: String, type: Int, scope: Ref.ObjectRef<*>, fuc: (CountBean) -> Unit) {
    // withUnLike is sent as true only when type is 0. url.element must already hold a String, or
    // the cast throws.
    VMRetrofitManager.getInstane().post(url.element as String,
        mapOf(Pair("messageId", messageId), Pair("withUnLike", type == 0)),
        object: NetCallBack<Result<CountBean>>(){
            // fuc runs on the main thread through the scope held in scope.element.
            override fun onNetSuccess(data: Result<CountBean>) {
                (scope.element as CoroutineScope).launch(Dispatchers.Main){
                    fuc(data.data)
                }
            }

            // Failures never reach fuc.
            override fun onNetFailed(e: ApiException?) {
            }

        })

}
