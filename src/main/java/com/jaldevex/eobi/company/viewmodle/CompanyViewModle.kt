/*
 * View model that runs three network requests and publishes their results through LiveData holders
 * for observers: a paged company list filtered by tag, the tag list, and the outcome of a follow
 * or unfollow request. Each request is wrapped in runIO, and results reach observers through runUI
 * setting the value or through postValue. A failed list or tag request publishes null rather than
 * keeping the old data. A failed follow request only shows a toast. A successful follow request
 * also writes the is_follow flag to MMKV.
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
import com.jaldevex.eobi.CancleBean
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.Tag
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userToken

class CompanyViewModle : BaseViewModle() {

    /**
     * Holds only the most recent page. Each response replaces the earlier list instead of adding
     * to it.
     */
    var companyBeans = MutableLiveData<List<CompanyBean>>()

    var tags = MutableLiveData<List<Tag>>()

    var cancleResult = MutableLiveData<Boolean>()

    //获取企业列表
    fun getCompanys(page: Int,tagId: String) {
        runIO {
            // The page size is fixed at 10, so the caller's page number selects a window of 10
            // companies, for example page 3 asks for items 21 to 30.
            BiApplication.retrofitManager
                .get("https://api.sample-service.example/api/1.1/app/company/list", mapOf(
                    "pageLimit" to 10,
                    "pageCurrent" to page,
                    "biUsedStatus" to 2,
                    "tagId" to tagId
                ),object : NetCallBack<Result<List<CompanyBean>>>(){
                    override fun onNetSuccess(data: Result<List<CompanyBean>>) {
                        runUI {
                            companyBeans.value = data.data
                        }
                    }

                    override fun onNetFailed(e: ApiException) {
                        MyLog.e(e.msg)
                        // Publishing null lets observers tell a failed request apart from a page
                        // that came back empty.
                        runUI { companyBeans.value = null }
                    }
                })
        }
    }

    //企业标签获取
    fun companyTypeList() {
        runIO {
            VMRetrofitManager.getInstane()
                .get("https://api.sample-service.example/api/1.1/app/tag/com/used", mapOf(
                    "biUsedStatus" to 2
                ),object : NetCallBack<Result<List<Tag>>>(){
                    override fun onNetSuccess(data: Result<List<Tag>>) {
                        // Here postValue is called straight from the callback, while getCompanys
                        // sets the value inside runUI.
                        tags.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                        tags.postValue(null)
                    }
                })
        }
    }

    //取消关注
    fun cancleFollow(comId:String, isFocusOn:Int){
        runIO {
            VMRetrofitManager.getInstane()
                .put("https://api.sample-service.example/api/1.1/userfocus", mapOf(
                    "token" to userToken,
                    "isFocusOn" to isFocusOn,
                    "comId" to comId,
                    "followType" to 1
                ),object : NetCallBack<Result<CancleBean>>(){
                    override fun onNetSuccess(data: Result<CancleBean>) {
                        // isFocusOn 0 is the unfollow case: cancleResult reports true, and the
                        // stored is_follow flag is cleared only when the response says isExist
                        // is 0.
                        if (isFocusOn==0){
                            cancleResult.postValue(true)
                            if (data.data.isExist==0){
                                MMKV.saveBool("is_follow",false)
                            }
                        }else{
                            // Any non-zero isFocusOn is treated as a follow. It reports false and
                            // stores is_follow as true without reading the response body.
                            cancleResult.postValue(false)
                            MMKV.saveBool("is_follow",true)
                        }

                    }

                    override fun onNetFailed(e: ApiException?) {
                        // A null exception gives an empty toast. cancleResult is not changed on
                        // failure, so its observers receive no update.
                        runUI { toast(e?.msg ?: "") }
                    }
                })
        }
    }
}
