/*
 * Logs the user out with an empty-body POST and tracks progress with the inherited showLoading
 * flag. The flag is raised before the request starts and cleared again in both callbacks. On
 * success the response's data is set on exit_data, and on failure a toast shows the error message.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.utils.toast

class SettingViewModle : BaseViewModle() {
    /**
     * Set only on success, to whatever data the logout response carried; a failure leaves it
     * unchanged.
     */
    var exit_data = MutableLiveData<Any>()

    fun logOut() {
        // Setting the value directly means logOut must be called on the main thread, before runIO
        // starts.
        showLoading.value = true
        runIO {
            BiApplication.retrofitManager.post(
                "https://api.app-backend.example/api/1.0/user/logout",
                HashMap<String, Any>(),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>) {
                        runUI {
                            showLoading.value = false
                            exit_data.value = data.data
                        }
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            showLoading.value = false
                            toast(e.msg)
                        }
                    }
                }
            )
        }
    }
}
