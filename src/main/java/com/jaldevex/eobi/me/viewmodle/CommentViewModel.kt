/*
 * Loads the user's comments, posts replies and deletes comments through VMRetrofitManager, running
 * each request via runIO and reporting the results through LiveData. Outcomes are published with
 * postValue because the callbacks may run off the main thread. Observers of myComments and
 * deleteResult tell success from failure by the values posted there.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.MyCommentBean
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.toast

class CommentViewModel: BaseViewModle() {

    /**
     * Holds the latest page from myComment; null means the request failed, so observers must treat
     * null as an error rather than as an empty list.
     */
    var myComments: MutableLiveData<List<MyCommentBean>> = MutableLiveData()
    /**
     * True after a successful delete and false after a failed one; the returned count is not
     * inspected.
     */
    var deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Fetches one page of comments from url, filtered by keyWord, with the page size fixed by
     * Constants.page_count; each call replaces myComments rather than appending to it.
     */
    fun myComment(url: String, page: Int, keyWord: String) {
        runIO {
            VMRetrofitManager.getInstane().get(
                url,
                mapOf(
                    "keyword" to keyWord,
                    "pageCurrent" to page,
                    "pageLimit" to Constants.page_count,
                ),
                object : NetCallBack<Result<List<MyCommentBean>>>() {
                    override fun onNetSuccess(data: Result<List<MyCommentBean>>) {
                        myComments.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException?) {
                        myComments.postValue(null)
                    }
                }
            )
        }
    }


    fun sendComment(messageId: String, content: String, targetId: String, target: String, userId: String){
        // Set directly with value, so this method must be called on the main thread; both
        // callbacks clear it again with postValue.
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().postObject(
                "https://api.service-host.example/api/1.1/comment",
                mapOf(
                    "content" to content,
                    "mainId" to messageId,
                    "target" to target,
                    "targetId" to targetId,
                    "userId" to userId,
                ), object : NetCallBack<Result<CommentReply>>() {
                override fun onNetSuccess(data: Result<CommentReply>) {
                    showLoading.postValue(false)
                    // The toast is sent through runUI because this callback is not assumed to run
                    // on the main thread.
                    runUI {
                        "回复成功".toast()
                    }
                }

                override fun onNetFailed(e: ApiException?) {
                    showLoading.postValue(false)

                }
            })
        }
    }

    fun delete(
        commentId: String
    ){
        runIO {
            VMRetrofitManager.getInstane().delete(
                "https://api.service-host.example/api/1.1/comment/$commentId", emptyMap<String, Any>(),
                object : NetCallBack<Result<Int>>() {
                    override fun onNetSuccess(data: Result<Int>) {
                        deleteResult.postValue(true)
                    }

                    override fun onNetFailed(e: ApiException) {
                        deleteResult.postValue(false)
                    }
                }
            )
        }
    }
}
