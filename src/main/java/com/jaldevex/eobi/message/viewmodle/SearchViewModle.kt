/*
 * Fetches one page of keyword search results and publishes it through searchBeans. search starts
 * the request inside runIO, and the callback posts either the returned list or null. Null stands
 * for both an empty page and a failed request, so observers cannot tell them apart.
 */
package com.jaldevex.eobi.message.viewmodle

import androidx.lifecycle.MutableLiveData

import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.SearchBean

class SearchViewModle:BaseViewModle(){
    var searchBeans= MutableLiveData<List<SearchBean>>()
    /**
     * page is sent unchanged as "start", the page size is fixed at 10, and userId is sent even
     * when it is left as the empty default.
     */
    fun search(key:String,page:Int,userId:String="") {
        runIO {
            VMRetrofitManager.getInstane().get(
                "https://api.company.example/api/1.1/message/search",
                mapOf("keyword" to key, "start" to page, "limit" to 10,"userId" to userId),
                object : NetCallBack<Result<List<SearchBean>>>() {
                    override fun onNetSuccess(data: Result<List<SearchBean>>) {
                        if (data.data.isNotEmpty()){
                            // postValue is used so the update can be delivered from whatever
                            // thread runs the callback.
                            searchBeans.postValue(data.data)
                        }
                        else
                            searchBeans.postValue(null)


                    }

                    override fun onNetFailed(e: ApiException) {

                        searchBeans.postValue(null)

                    }

                })
        }

    }
}
