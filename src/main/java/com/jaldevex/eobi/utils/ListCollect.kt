package com.jaldevex.eobi.utils

import com.example.library.net.VMRetrofitManager
import kotlinx.coroutines.CoroutineScope

/**
 * fuc gets the new collect state (true after collect, false after uncollect) through
 * ListCollectCallBack, which also shows the toast.
 */
fun listCollectTask(url: String, messageId: String, scope: CoroutineScope, fuc: (Boolean) -> Unit, type: Int) {
    VMRetrofitManager.getInstane().post(url, mapOf(Pair("messageId", messageId)),
        ListCollectCallBack(type, fuc, scope))
}
