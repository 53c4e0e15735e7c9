/*
 * Loads and edits the user's profile and pages through liked or collected news. Each method starts
 * its request inside runIO and publishes the outcome on one of the MutableLiveData fields that
 * observers watch. The callbacks use postValue, so they can deliver from any thread. Only
 * editUserInfo drives showLoading and shows a toast on failure; the other two stay silent.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.MeBean
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.UserBean
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.toast
import java.io.File

class MeViewModle : BaseViewModle() {
    /**
     * Filled only by queryUserInfo.
     */
    var userInfo = MutableLiveData<MeBean>()
    /**
     * Holds the UserBean returned after editUserInfo succeeds.
     */
    var userInfoBean = MutableLiveData<UserBean>()
    /**
     * Current page from likesOrCollects; set to null when that request fails.
     */
    var list = MutableLiveData<List<NewsBean>>()

    /**
     * An empty userId, the default, falls back to getUserId(), so a call with no argument queries
     * that id.
     */
    fun queryUserInfo(userId: String = "") {
        runIO {
            BiApplication.retrofitManager.get("https://api.app-server.example/api/1.0/app/mainproduct/user/info/new",
                mutableMapOf("userId" to if (userId.isEmpty()) getUserId() else userId),
                object : NetCallBack<Result<MeBean>>() {
                    // Failure is only logged, so userInfo keeps its last value and observers get
                    // no update.
                    override fun onNetFailed(e: ApiException) {
                        MyLog.e(e.msg)
                    }

                    override fun onNetSuccess(data: Result<MeBean>) {
                        userInfo.postValue(data.data)
                    }
                })
        }

    }

    fun editUserInfo(photo: String, userName: String, intro: String, gender: Int) {
        // This is set with value, not postValue, so the method must be called on the main thread;
        // both callbacks clear it again.
        showLoading.value = true
        runIO {
            // Only a local path is uploaded; a remote URL sends no file
            val file = if (photo.isNotEmpty() and !photo.contains("http")) File(photo) else null
            VMRetrofitManager.getInstane()
                .upLoadFile("https://api.app-server.example/api/1.0/app/mainproduct/user/info", file, "photoFile", mapOf(
                    "userName" to userName,
                    "intro" to intro,
                    "gender" to gender,
                ), object : NetCallBack<Result<UserBean>>() {
                    override fun onNetSuccess(data: Result<UserBean>) {
                        showLoading.postValue(false)
                        userInfoBean.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        showLoading.postValue(false)
                        // The toast is switched to the UI thread through runUI, unlike the
                        // LiveData updates, which use postValue.
                        runUI {
                            toast(e.msg)
                        }
                    }
                })
        }
    }

    /**
     * A type of 0 picks the like list and any other value the collect list. The page number is
     * sent as pageCurrent, with Constants.page_count items per page.
     */
    fun likesOrCollects(type: Int, page: Int) {
        runIO {
            VMRetrofitManager.getInstane()
                .get(if (type == 0) "https://api.app-server.example/api/user/message/like/list" else "https://api.app-server.example/api/user/message/collect/list",
                    mapOf(
                        "pageCurrent" to page,
                        "pageLimit" to Constants.page_count), object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        list.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException?) {
                        // Failure posts null, so observers of list must accept a null value.
                        list.postValue(null)
                    }
                })
        }
    }
}
