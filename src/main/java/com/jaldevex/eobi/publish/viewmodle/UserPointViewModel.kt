/*
 * Loads a news item, posts a comment on it and deletes it, each through a network call started
 * inside runIO. Results reach the UI through the three LiveData fields. Load and delete failures
 * show a toast with the error message. A successful comment also broadcasts a CommentCountEvent on
 * RxBus and can update the row at pos1 in a MessageCommentAdapter.
 */
package com.jaldevex.eobi.publish.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.event.EventCenter
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.example.library.rxbus.RxBus
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.NewsInfoBean
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.message.adapter.MessageCommentAdapter
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userId

class UserPointViewModel : BaseViewModle() {
    var newsInfo = MutableLiveData<NewsInfoBean>()
    var addCommentResult = MutableLiveData<Boolean>()
    var deleteResult = MutableLiveData<Boolean>()
    fun queryNewsInfo(id: String) {
        runIO {

            BiApplication.retrofitManager.get("https://api.app-backend.example/api/1.1/app/message/news/info",
                mapOf("messageId" to id),
                object : NetCallBack<Result<NewsInfoBean>>() {
                    override fun onNetFailed(e: ApiException) {
                        runUI { toast(e.msg) }
                    }

                    override fun onNetSuccess(data: Result<NewsInfoBean>) {
                        runUI {
                            // setValue must run on the main thread, which is why it is wrapped in
                            // runUI here.
                            newsInfo.setValue(data.data)
                        }
                    }

                })

        }
    }

    fun sendComment(
        messageId: String,
        content: String,
        targetId: String,
        target: String,
        pos1: Int, type: Int, oneAdapter: Any?, userId: String
    ) {
        // This is set with .value on the calling thread, so sendComment is expected to be called
        // from the main thread. The callbacks later clear it with postValue.
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().postObject(
                "https://api.app-backend.example/api/1.1/comment",
                mapOf(
                    "content" to content, "mainId" to messageId,
                    "target" to target, "targetId" to targetId, "userId" to userId
                ),
                object : NetCallBack<Result<CommentReply>>() {

                    override fun onNetSuccess(data: Result<CommentReply>) {
                        // postValue works from whatever thread the callback runs on, so this
                        // happens before the runUI block is scheduled.
                        showLoading.postValue(false)
                        runUI {
                            toast("评论成功")
                            RxBus.getDefault().post(
                                EventCenter(
                                    CommentCountEvent(
                                        "新增评论",
                                        messageId,
                                        0, 0
                                    )
                                )
                            )
                            if (type == 1) {
                                addCommentResult.postValue(true)
                            } else {
                                // Type 1 reports success through addCommentResult, other types
                                // append the reply in place to the item at pos1 instead.
                                if ((oneAdapter is MessageCommentAdapter)) {
                                    // The reply returned by the server is appended to the item at
                                    // pos1. pos1 must be a valid index into the adapter's data, or
                                    // get throws.
                                    oneAdapter.data.get(pos1).commentReplies.add(data.data)
                                }
                            }

                            // This runs for every type, so the row at pos1 redraws even when type
                            // is 1 and nothing was appended.
                            if ((oneAdapter is MessageCommentAdapter)) {
                                oneAdapter.notifyItemChanged(pos1)
                            }


                        }


                    }

                    override fun onNetFailed(e: ApiException?) {
                        showLoading.postValue(false)
                        // false is posted whatever the type, so observers of addCommentResult see
                        // failures of both comment kinds.
                        addCommentResult.postValue(false)
                    }

                })
        }
    }

    fun delete(messageId: String) {
        runIO {
            BiApplication.retrofitManager.get("https://api.app-backend.example/api/1.0/app/mainproduct/news/del",
                mapOf("messageId" to messageId, "userId" to userId
                    ),
                object : NetCallBack<Result<Any>>() {

                    override fun onNetSuccess(data: Result<Any>) {
                        // Only success is reported. On failure deleteResult keeps its previous
                        // value, and the user sees just the toast.
                        deleteResult.postValue(true)
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI { toast(e.msg) }
                    }

                })
        }
    }

}
