/*
 * Loads one page of message reports from the network and publishes it through LiveData. getReports
 * starts the request inside runIO, and its callback posts either the returned list or null to
 * reports, which observers watch.
 */
package com.jaldevex.eobi.message.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.MessageData

class DataViewModel: BaseViewModle() {

    var reports = MutableLiveData<List<MessageData>>()
    /**
     * The page number is sent as pageCurrent, and pageLimit is fixed at 10.
     */
    fun getReports(page: Int){
        runIO {
            VMRetrofitManager.getInstane()
                .get("https://service.example/api/1.1/app/message/report/list",
                    mapOf("pageCurrent" to page,"pageLimit" to 10),
                    object : NetCallBack<Result<List<MessageData>>>() {
                        override fun onNetSuccess(data: Result<List<MessageData>>) {
                            // postValue can be called from any thread, so it does not matter which
                            // thread runs the callback.
                            reports.postValue(data.data)
                        }

                        override fun onNetFailed(e: ApiException?) {
                            // A failure posts null, so observers must treat null as an error, not
                            // as an empty list.
                            reports.postValue(null)
                        }
                    })
        }
    }
}
