/*
 * Loads paged lists of the companies and people a user follows, and sends unfollow requests,
 * publishing each outcome through LiveData that the screen observes. Each request runs inside
 * runIO and reports back with postValue from its NetCallBack. Both unfollow calls post to the same
 * cancleResult, so an observer sees true from either one and cannot tell which kind of unfollow
 * finished. The list calls use getUserId() when userId is empty and request Constants.page_count
 * items for the given page.
 */
package com.jaldevex.eobi.me.viewmodle

import androidx.lifecycle.MutableLiveData
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.jaldevex.eobi.CancleBean
import com.jaldevex.eobi.FollowPersonBean
import com.jaldevex.eobi.UserFollowBean
import com.jaldevex.eobi.utils.Constants
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.getUserId
import com.jaldevex.eobi.utils.getUserToken

class FollowHistoryViewModle : BaseViewModle() {
    var userFollowList = MutableLiveData<List<UserFollowBean>>()
    var cancleResult = MutableLiveData<Boolean>()
    var followPersons = MutableLiveData<List<FollowPersonBean>>()

    /**
     * An empty or null data list and a failed request both post null, so observers see the end of
     * paging and an error the same way.
     */
    fun userFocus(page: Int, userId: String = "") {
        runIO {
            VMRetrofitManager.getInstane().get(
                    "https://api.app-backend.example/api/1.1/user/follow/company/list", mapOf(
                "userId" to if (userId.isEmpty()) getUserId() else userId,
            "pageCurrent" to page, "pageLimit" to Constants.page_count
            ), object : NetCallBack<Result<List<UserFollowBean>>>() {
                override fun onNetSuccess(data: Result<List<UserFollowBean>>) {
                if (data.data.isNullOrEmpty()) {
                    userFollowList.postValue(null)
                } else {
                    userFollowList.postValue(
                        data.data
                    )
                }
            }

                override fun onNetFailed(e: ApiException?) {
                    userFollowList.postValue(null)
                }
            })
        }
    }

    fun cancleFollow(comId: String) {
        // showLoading is set with value before the request, so this call must come from the main
        // thread; both callbacks clear it with postValue.
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().put(
                    "https://api.app-backend.example/api/1.1/userfocus", mapOf(
            "token" to getUserToken(),
            "isFocusOn" to 0,
            "comId" to comId,
            "followType" to 1
        ), object: NetCallBack<Result<CancleBean>>() {
                override fun onNetSuccess(data: Result<CancleBean>) {
            showLoading.postValue(false)
                    cancleResult.postValue(true)
                    // Only isExist equal to 0 clears the stored "is_follow" flag; any other value
                    // leaves it unchanged.
                    if (data.data.isExist == 0) {
                        MMKV.saveBool("is_follow", false)
                    }
        }

                override fun onNetFailed(e: ApiException?) {
                    showLoading.postValue(false)
                }
            })
        }
    }

    fun persons(page: Int, userId: String = "") {
        runIO {
            VMRetrofitManager.getInstane().get("https://api.app-backend.example/api/1.1/user/follow/list", mapOf(
            "userId" to if (userId.isEmpty()) getUserId() else userId,
            "pageCurrent" to page,
            "pageLimit" to Constants.page_count
        ), object : NetCallBack<Result<List<FollowPersonBean>>>() {
            override fun onNetSuccess(data: Result<List<FollowPersonBean>>) {
            // Unlike userFocus, an empty list is posted as is rather than turned into null.
            followPersons.postValue(data.data)
        }

            override fun onNetFailed(e: ApiException?) {
                followPersons.postValue(null)
            }
        })
        }
    }

    /**
     * Posts true to cancleResult on success; on failure nothing is posted and no loading state is
     * touched.
     */
    fun cancleFollowPerson(userId: String) {
        runIO {
            VMRetrofitManager.getInstane().put("https://api.app-backend.example/api/1.1/user/unfollow", mapOf("userId" to userId
        ), object : NetCallBack<Result<CancleBean>>() {
            override fun onNetSuccess(data: Result<CancleBean>) {
            cancleResult.postValue(true)
        }

            override fun onNetFailed(e: ApiException?) {

            }
        })
        }
    }
}
