/*
 * Loads pages of draft messages and deletes drafts, for two backends: the 1.1 endpoints through
 * BiApplication.retrofitManager and the 1.2 modified-message endpoints through VMRetrofitManager.
 * Each request runs inside runIO, and its callback publishes results with postValue. Both list
 * methods write to the same draftList, and both delete methods write to deleteResult, so an
 * observer cannot tell which call produced a value.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.DraftListBean
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userToken

class MyDraftViewModle : BaseViewModle() {

    /**
     * Holds the latest page from either draftList(page) or modifyList(page); a failed request
     * posts null, so observers must handle null.
     */
    var draftList = MutableLiveData<List<DraftListBean>>()
    /**
     * Receives true or false once for each delete attempt from either delete method.
     */
    var deleteResult = MutableLiveData<Boolean>()

    /**
     * 获取草稿列表
     */
    fun draftList(page: Int) {
        runIO {
            // The page number goes in pageCurrent, and the page size comes from
            // Constants.page_count.
            BiApplication.retrofitManager.get("https://api.service.example/api/1.1/app/message/draft/list", mapOf("pageCurrent" to page, "pageLimit" to Constants.page_count), object : NetCallBack<Result<List<DraftListBean>>>() {
                override fun onNetSuccess(data: Result<List<DraftListBean>>) {
                    draftList.postValue(data.data)

                }

                override fun onNetFailed(e: ApiException) {
                    draftList.postValue(null)
                }
            })
        }
    }

    /**
     * 删除草稿
     */
    fun deleteDraft(messageId: String) {
        // Uses value rather than postValue, so the caller must be on the main thread; the
        // callbacks later clear the flag with postValue.
        showLoading.value = true
        runIO {
            BiApplication.retrofitManager.get("https://api.service.example/api/1.1/app/message/draft/del", mapOf("messageId" to messageId), object : NetCallBack<Result<Any>>() {
                override fun onNetSuccess(data: Result<Any>?) {
                    deleteResult.postValue(true)
                    showLoading.postValue(false)
                }

                override fun onNetFailed(e: ApiException) {
                    deleteResult.postValue(false)
                    showLoading.postValue(false)
                    // The toast goes through runUI because this callback is reached from the runIO
                    // block.
                    runUI { toast(e.msg) }
                }
            })
        }
    }

    /**
     * 获取用户修改留言列表
     */
    fun modifyList(page: Int) {
        runIO {
            // The token, the page and a fixed page size of 10 travel in the path, so the query map
            // is empty.
            VMRetrofitManager.getInstane().get("https://api.service.example/api/1.2/message/$userToken/$page/10", emptyMap<String, Any>(), object : NetCallBack<Result<List<DraftListBean>>>() {
                override fun onNetSuccess(data: Result<List<DraftListBean>>) {
                    draftList.postValue(data.data)

                }

                override fun onNetFailed(e: ApiException) {
                    draftList.postValue(null)
                }
            })
        }
    }

    /**
     * 删除修改的草稿
     */
    fun deleteModifyMes(messageId: String) {
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().delete("https://api.service.example/api/1.2/usermodifiedmessage/" + userToken, mapOf("messageId" to messageId), object : NetCallBack<Result<Any>>() {
                override fun onNetSuccess(data: Result<Any>?) {
                    deleteResult.postValue(true)
                    showLoading.postValue(false)
                }

                // Unlike deleteDraft, a failure here shows no toast; only deleteResult reports it.
                override fun onNetFailed(e: ApiException?) {
                    deleteResult.postValue(false)
                    showLoading.postValue(false)
                }
            })

        }
    }

}
