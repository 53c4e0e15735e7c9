/*
 * Loads paged news lists and a tag list from remote endpoints and publishes the results through
 * LiveData fields that the UI observes. Each method starts its request inside runIO and gives the
 * retrofit manager a NetCallBack, which writes the response's data into one LiveData field.
 * Callers choose the page number, and the page size is fixed at 10. The LiveData fields are the
 * only shared state.
 */
package com.jaldevex.eobi.message.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.OneBean

class MessageViewModle : BaseViewModle() {
    /**
     * Gets null when the last getNews request failed, so observers must handle null as well as an
     * empty list.
     */
    var newsList = MutableLiveData<List<NewsBean>>()
    var followNews = MutableLiveData<List<NewsBean>>()
    var telegramNews = MutableLiveData<List<NewsBean>>()
    var tagNews = MutableLiveData<List<NewsBean>>()
    /**
     * The only field whose element type is declared nullable, although tagList never writes null
     * into it.
     */
    var tagList = MutableLiveData<List<OneBean>?>()

    /**
     * Requests one page of news with topics; page 1 with pageLimit 10 asks for the first ten
     * items.
     */
    fun getNews(page: Int) {
        runIO({
            BiApplication.retrofitManager.get(
                "https://api.newsapp.example/api/1.1/app/message/news/withtopic/list",
                mapOf(
                    "pageCurrent" to page,
                    "pageLimit" to 10
                ), object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        runUI({
                            // Sets value directly instead of calling postValue, so this assignment
                            // depends on runUI running it on the main thread, which LiveData
                            // requires for value.
                            newsList.value = data.data
                        })
                    }

                    override fun onNetFailed(e: ApiException) {
                        // The only failure path that both logs the error and clears its list.
                        MyLog.e(e.msg)
                        runUI({
                            newsList.value = null
                        })
                    }
                }
            )
        })

    }

    fun getUserFollowNews(page: Int) {
        runIO({
            BiApplication.retrofitManager.get(
                "https://api.newsapp.example/api/1.1/app/message/user/follow/newslist",
                mapOf(
                    "pageCurrent" to page,
                    "pageLimit" to 10
                ), object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        // postValue may be called from any thread, so no runUI wrapper is needed
                        // here.
                        followNews.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // Failure is not logged here; observers only see null.
                        followNews.postValue(null)
                    }
                }
            )
        })
    }

    /**
     * Sends isFirst as 1 and no paging parameters.
     */
    fun tagList() {
        runIO({
            BiApplication.retrofitManager.get(
                "https://api.newsapp.example/api/1.1/app/tag/list",
                mapOf(
                    "isFirst" to 1
                ), object : NetCallBack<Result<List<OneBean>>>() {
                    override fun onNetSuccess(data: Result<List<OneBean>>) {
                        tagList.postValue(data.data)
                    }

                    // Failure only logs, so tagList keeps its previous value and observers get no
                    // update.
                    override fun onNetFailed(e: ApiException) {
                        MyLog.e(e.msg)
                    }
                }
            )
        })
    }

    /**
     * Works like the other paged requests, but filters by tagId, which is sent as given.
     */
    fun tagNews(tagId: String, page: Int) {
        runIO({
            BiApplication.retrofitManager.get(
                "https://api.newsapp.example/api/1.1/app/message/tag/news/list",
                mapOf(
                    "tagId" to tagId,
                    "pageCurrent" to page,
                    "pageLimit" to 10
                ), object :
                    NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        tagNews.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        tagNews.postValue(null)
                    }
                }
            )
        })
    }

    /**
     * Fills telegramNews from the briefing list, ten items per page.
     */
    fun getTelegramList(page: Int) {
        runIO({
            BiApplication.retrofitManager.get(
                "https://api.newsapp.example/api/1.1/app/message/briefing/list",
                mapOf(
                    "pageCurrent" to page,
                    "pageLimit" to 10
                ), object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        telegramNews.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        telegramNews.postValue(null)
                    }
                }
            )
        })
    }

}
