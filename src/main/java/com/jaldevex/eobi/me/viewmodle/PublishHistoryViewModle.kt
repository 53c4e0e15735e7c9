/*
 * Fetches pages of the current user's news list and deletes single news items through the app-wide
 * retrofitManager, then reports the results through LiveData. getNews sends the page number, the
 * fixed Constants.page_count limit, userId and the ispublish flag. On success it sets newsList to
 * the response's data, and on failure it sets newsList to null. delete reports success only by
 * posting the caller's own position to mPosition, so removing the row is up to the observer. A
 * failed delete shows a toast and leaves both LiveData values unchanged.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userId

class PublishHistoryViewModle : BaseViewModle() {
    /**
     * Each call replaces the value with a single page rather than adding to earlier pages, and
     * null here means the last request failed.
     */
    var newsList = MutableLiveData<List<NewsBean>?>()

    /**
     * page goes out as pageCurrent, and ispublish is passed through unchanged as a request value.
     */
    fun getNews(page: Int, ispublish: Int) {
        runIO {
            BiApplication.retrofitManager.get(
                "https://api.app-backend.example/api/1.1/app/message/user/newslist",
                mapOf(
                    "pageCurrent" to page,
                    "pageLimit" to Constants.page_count,
                    "userId" to userId,
                    "ispublish" to ispublish
                ),
                object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        runUI {
                            newsList.value = data.data
                        }
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            newsList.value = null
                        }
                    }
                }
            )
        }
    }







    // position of the item whose deletion succeeded
    var mPosition= MutableLiveData<Int>()

    fun delete(messageId: String, position: Int) {
        runIO {
            BiApplication.retrofitManager.get(
                "https://api.app-backend.example/api/1.0/app/mainproduct/news/del",
                mapOf(
                    "messageId" to messageId,
                    "userId" to userId
                ),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>) {
                        // The posted index comes from the caller, not the response, so it only
                        // points at the right row if the list has not changed since the call. If
                        // two deletes succeed before the main thread runs, postValue delivers only
                        // the last position.
                        mPosition.postValue(position)
                    }

                    // A failure never touches mPosition, so observers see no change.
                    override fun onNetFailed(e: ApiException) {
                        runUI {
                           toast(e.msg)
                        }
                    }
                }
            )
        }
    }

}
