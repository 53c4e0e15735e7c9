/*
 * Requests a login verification code and performs the login over the network through the shared
 * VMRetrofitManager instance, publishing results to observers through LiveData. Each request is
 * started inside runIO, and each callback passes through runUI before touching LiveData, because
 * LiveData.value may only be set on the main thread. getCode publishes the returned data, or null
 * on failure. login toggles showLoading around the request and publishes a LoginBean only when it
 * succeeds.
 */
package com.jaldevex.eobi.login.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.LoginBean
import com.jaldevex.eobi.utils.toast

class LoginViewModle : BaseViewModle() {
    var codeData = MutableLiveData<Any>()
    var loginData = MutableLiveData<LoginBean>()
    fun getCode(phone: String) {
        runIO {
            VMRetrofitManager.getInstane().get("https://api.app.example/api/1.0/user/getcode", mapOf("phoneNumber" to phone), object :
                NetCallBack<Result<Any>>() {
                override fun onNetSuccess(data: Result<Any>) {
                    runUI {
                        codeData.value = data.data
                        toast("验证码已发送")
                    }
                }

                override fun onNetFailed(e: ApiException) {
                    runUI {
                        toast(e.msg)
                        // Null is written on failure so observers still get a change and can tell
                        // that the request failed.
                        codeData.value = null
                    }
                }
            })
        }
    }
    fun login(phone: String, code: String) {
        // Loading is switched on from the calling thread before the request starts; both callbacks
        // switch it off, so a failed login ends the spinner but leaves loginData untouched.
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().post("https://api.app.example/api/1.0/user/login", mapOf( "phone" to phone,"captcha" to code), object :
                NetCallBack<Result<LoginBean>>() {
                override fun onNetFailed(e: ApiException) {
                    runUI {
                        showLoading.value = false
                        toast(e.msg)
                    }
                }

                override fun onNetSuccess(data: Result<LoginBean>) {
                    runUI {
                        showLoading.value = false
                        loginData.value = data.data
                    }
                }
            })
        }

    }
}
