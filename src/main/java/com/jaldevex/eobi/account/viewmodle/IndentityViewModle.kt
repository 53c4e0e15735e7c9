/*
 * Fetches the user list for a type and keyword through the shared Retrofit manager inside runIO,
 * then publishes the result on vestUser.
 */
package com.jaldevex.eobi.account.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.VestUserBean

class IndentityViewModle:BaseViewModle() {
    /**
     * Both callbacks use postValue, so the value can be set from any thread. Observers receive the
     * latest posted value on the main thread.
     */
    var vestUser = MutableLiveData<List<VestUserBean>>()
    fun getVestUser(type:String, key:String){
        runIO{
            VMRetrofitManager.getInstane().get("https://api.sample-app.example/api/1.1/user/vestuser/stats", mapOf(
                "type"  to type,
                "keyword"  to key
            ),object : NetCallBack<Result<List<VestUserBean>>>() {
                override fun onNetSuccess(data: Result<List<VestUserBean>>) {
                    vestUser.postValue(data.data)
                }

                override fun onNetFailed(e: ApiException?) {
                    // Failure posts null rather than an empty list, and the activity treats both
                    // as nothing to show.
                    vestUser.postValue(null)
                }
            })
        }
    }
}
