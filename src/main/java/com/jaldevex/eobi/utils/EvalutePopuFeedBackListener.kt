/*
 * Handles a feedback choice from the evaluate popup: it asks the user to confirm the chosen label
 * in a MesDialog, and only on confirmation posts the type for messageId to the feedback endpoint.
 * The outcome comes back through a NetCallBack, which either reports the type to feedChooseType or
 * shows a toast.
 */
package com.jaldevex.eobi.utils

import android.app.Activity

import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.dialog.EvaluatePopuWindow
import com.jaldevex.eobi.dialog.MesDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EvalutePopuFeedBackListener(
    private val activity: Activity,
    private val messageId: String,
    private val feedChooseType: FeedChooseType
) : EvaluatePopuWindow.FeedBackListener {
    override fun feedBack(type: Int) {
        // Maps the type to the label shown in the confirmation title: 0 neutral, 1 positive, 2
        // negative, and any other value also falls back to the negative label, while the raw type
        // is still what gets sent.
        val msg = when (type) {
            0 -> "中性"
            1 -> "正面"
            2 -> "负面"
            else -> "负面"
        }
        val mesDialog = MesDialog(activity, object : MesDialog.clickListener {
            override fun clickSure() {
                //发起请求
                GlobalScope.launch {
                    // The request path ends with messageId, then feedback, then the raw type, and
                    // the body is an empty map.
                    VMRetrofitManager.getInstane().post(
                        "https://api.newsapp.example/api/1.1/message/" + "$messageId/feedback/" + type,
                        emptyMap(),
                        object : NetCallBack<Result<Any?>>() {
                            override fun onNetSuccess(t: Result<Any?>?) {
                                // feedChooseType hears of the type only when the request succeeds.
                                // A failed request leaves it untouched and shows why.
                                feedChooseType.type(type)
                            }

                            override fun onNetFailed(apiException: ApiException?) {
                                // Switches to the main dispatcher to show the toast; a null
                                // exception or message gives an empty toast.
                                GlobalScope.launch(Dispatchers.Main) { toast(apiException?.msg ?: "") }
                            }

                        })
                }
            }

        })
        mesDialog.setTitle("确认该文章属性已选择“${msg}”").show()
    }
}
