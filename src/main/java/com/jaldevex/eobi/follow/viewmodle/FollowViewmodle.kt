/*
 * Wraps the two follow requests used by FollowActivity and reports their results through LiveData.
 * Both calls run inside runIO, and their callbacks use postValue so that updates from a background
 * thread still reach the observers. addFollow sets showLoading around its request, while
 * getCompanyList posts the returned list and only logs failures.
 */
package com.jaldevex.eobi.follow.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.EnterpriseBean
import com.jaldevex.eobi.utils.userToken

class FollowViewmodle : BaseViewModle() {


    var addResult: MutableLiveData<Boolean> = MutableLiveData()
    var companylist: MutableLiveData<List<EnterpriseBean>> = MutableLiveData()

    /**
     * Sends the token, the selected ids and followType 1 in one post. Success posts true and
     * failure posts false, and both paths clear the loading flag.
     */
    fun addFollow(selectList: List<String>) {
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().postObject("https://api.app-backend.example/api/1.1/userfocus", mapOf(
                "token" to userToken,
                "comIdList" to selectList,
                "followType" to 1
            ), object : NetCallBack<Result<Any>>() {
                override fun onNetSuccess(data: Result<Any>) {
                    // The response body is not inspected, so any success callback counts as a
                    // completed follow.
                    addResult.postValue(true)
                    showLoading.postValue(false)
                }

                override fun onNetFailed(e: ApiException) {
                    addResult.postValue(false)
                    showLoading.postValue(false)
                    MyLog.e(e.msg)
                }
            })
        }
    }

    fun getCompanyList(){
        runIO {
            // The user token is appended to the path, and the query map is empty.
            VMRetrofitManager.getInstane().get("https://api.app-backend.example/api/1.1/userfocus/" +userToken, mapOf<String, Any>(),
                object : NetCallBack<Result<List<EnterpriseBean>>>() {
                    override fun onNetSuccess(data: Result<List<EnterpriseBean>>) {
                        companylist.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // Nothing is posted on failure, so companylist keeps its previous value
                        // and the activity gets no signal.
                        MyLog.e(e.msg)
                    }
                })
        }
    }
}
