/*
 * Fetches two notice lists over HTTP for the current userToken and publishes each into its own
 * LiveData: paged notices go to noticeList and the first-notice list goes to indexList. Each
 * request is started inside runIO and answers through a NetCallBack, so results arrive by
 * postValue rather than as return values. A failed request posts null, so observers must treat
 * null as an error and not as an empty list.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.NoticeBean
import com.jaldevex.eobi.utils.userToken

class UserMesViewModle : BaseViewModle() {
    var noticeList = MutableLiveData<List<NoticeBean>>()
    var indexList = MutableLiveData<List<NoticeBean>>()
    fun getNotices(page: Int) {
        runIO {
            // The path is built from the token, the page and a fixed page size of 10, so page 3
            // gives a path ending in /3/10; the parameter map is empty, so nothing else is sent.
            VMRetrofitManager.getInstane().get<Result<List<NoticeBean>>>(
                "https://api.app.example/api/1.2/notice" + "/${userToken}" + "/${page}" + "/10",
                mapOf<String, Any>(),
                object : NetCallBack<Result<List<NoticeBean>>>() {
                    override fun onNetSuccess(data: Result<List<NoticeBean>>) {
                        noticeList.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // Null, not an empty list, is posted here, which lets an observer tell a
                        // failed request apart from a page with no notices.
                        noticeList.postValue(null)
                    }
                }
            )
        }

    }

    fun mesIndexList() {
        runIO {
            // Unlike getNotices, this path takes no page or size, only the token.
            VMRetrofitManager.getInstane().get<Result<List<NoticeBean>>>(
                "https://api.app.example/api/1.2/firstnotice" + "/${userToken}",
                mapOf<String, Any>(),
                object : NetCallBack<Result<List<NoticeBean>>>() {
                    override fun onNetSuccess(data: Result<List<NoticeBean>>) {
                        indexList.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // Same failure rule as noticeList: null is posted to indexList on any
                        // ApiException.
                        indexList.postValue(null)
                    }
                }
            )
        }
    }
}
