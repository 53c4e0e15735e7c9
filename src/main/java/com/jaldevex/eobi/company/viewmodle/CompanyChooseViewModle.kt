/*
 * Loads a paged, searchable company list and a paged history of records from a remote API, and
 * adds or deletes history records, publishing results through LiveData fields that the UI
 * observes. Requests start on an IO coroutine via runIO, and results return to the main thread via
 * runUI, except the delete result, which uses postValue from the callback. A failed load publishes
 * null rather than keeping the previous list, so observers must handle null. The job field holds
 * only the latest company search, which lets a new search cancel the previous one.
 */
package com.jaldevex.eobi.company.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CompanyBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class CompanyChooseViewModle : BaseViewModle() {
    /**
     * Set only by getCompanys, and cancelled at the start of both getCompanys and getHistory.
     */
    private var job: Job? = null
    var companyBeans =
        MutableLiveData<List<CompanyBean>>()
    var historyCompanyBeans =
        MutableLiveData<List<CompanyBean>>()
    /**
     * Carries the isDeleteAll argument of the last successful delete, so an observer can tell a
     * single removal from a clear-all.
     */
    var deleteResult = MutableLiveData<String>()
    fun getCompanys(page: Int, search: String) {
        // Cancels the previous search so that a new query or page cannot be overwritten by stale
        // results arriving later.
        job?.cancel()
        job = runIO {
            BiApplication.retrofitManager.get("https://api.company.example/api/1.1/app/company/list", mapOf(
                "pageLimit" to 10,
                "pageCurrent" to page,
                "briefName" to search,
                "biUsedStatus" to 1
            ),object : NetCallBack<Result<List<CompanyBean>>>() {
                override fun onNetSuccess(data: Result<List<CompanyBean>>) {
                    runUI {
                        // results of a superseded request are dropped
                        if (isActive) {
                            companyBeans.value = data.data
                        }
                    }
                }

                override fun onNetFailed(e: ApiException) {
                    MyLog.e(e.msg)
                    runUI {
                        // Null, not an empty list, is what observers receive when the request
                        // fails.
                        companyBeans.value = null
                    }
                }
            })
        }
    }

    fun getHistory(page: Int) {
        job?.cancel()
        // This job is not stored, so a later getCompanys or getHistory call cannot cancel this
        // request.
        runIO {
            BiApplication.retrofitManager.get("https://api.company.example/api/1.1/app/company/record", mapOf(
                "pageLimit" to 10,
                "pageCurrent" to page,
                "biUsedStatus" to 1
            ),object : NetCallBack<Result<List<CompanyBean>>>() {
                override fun onNetSuccess(data: Result<List<CompanyBean>>) {
                    runUI {
                        historyCompanyBeans.value = data.data
                    }

                }

                override fun onNetFailed(e: ApiException) {
                    MyLog.e(e.msg)
                    runUI {
                        historyCompanyBeans.value = null
                    }
                }
            })
        }
    }

    fun addHistory(comId: String) {
        runIO {
            // Both outcomes are ignored, so the caller gets no signal that the record was added.
            VMRetrofitManager.getInstane().postObject("https://api.company.example/api/1.1/app/company/record", mapOf("comId" to comId),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>?) {

                    }

                    override fun onNetFailed(e: ApiException?) {

                    }
                })
        }
    }

    fun removeHistory(comId: String, isDeleteAll: String) {
        runIO {
            VMRetrofitManager.getInstane().delete("https://api.company.example/api/1.1/app/company/record", mapOf(
                "comId" to comId,
                "isDeleteAll" to isDeleteAll
            ),object : NetCallBack<Result<Any>>() {
                override fun onNetSuccess(data: Result<Any>?) {
                    // postValue can be called off the main thread, so no runUI is needed here, and
                    // a failed delete emits nothing.
                    deleteResult.postValue(isDeleteAll)
                }

                override fun onNetFailed(e: ApiException?) {

                }
            })
        }
    }

}
