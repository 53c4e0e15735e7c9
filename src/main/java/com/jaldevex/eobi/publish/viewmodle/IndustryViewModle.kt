/*
 * Fetches the tag list from a remote endpoint and exposes it as LiveData: callers invoke tagList()
 * and observe the tagList field.
 */
package com.jaldevex.eobi.publish.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.OneBean

class IndustryViewModle:BaseViewModle() {

    var tagList: MutableLiveData<List<OneBean>> = MutableLiveData()


    fun tagList(){

        runIO {
            BiApplication.retrofitManager.get(
                "https://api.service.example/api/1.1/app/tag/list",
                emptyMap<String, Any>(),
                object : NetCallBack<Result<List<OneBean>>>(){

                    override fun onNetSuccess(data: Result<List<OneBean>>) {
                        // postValue works from any thread, so delivery does not depend on the
                        // callback's thread.
                        tagList.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // Failures are only logged; observers receive nothing and tagList keeps
                        // its previous value.
                        MyLog.e( e.msg)
                    }

                }
            )
        }


    }
}
