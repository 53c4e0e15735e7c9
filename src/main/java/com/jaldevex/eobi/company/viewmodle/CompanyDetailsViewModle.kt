/*
 * Loads a company's profile, paged news and paged reports over HTTP and publishes them to LiveData
 * fields that a screen observes. It also toggles following of the company and shares a company
 * link through the Umeng share SDK. Each request starts inside runIO and answers through a
 * NetCallBack, and results are delivered with postValue, which is safe to call from a background
 * thread. Profile and news requests use BiApplication.retrofitManager, while follow and report
 * requests use VMRetrofitManager.getInstane(). The follow state is also written to the "is_follow"
 * key in MMKV, so it outlives this view model.
 */
package com.jaldevex.eobi.company.viewmodle

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CancleBean
import com.jaldevex.eobi.CompanyInfoBean
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.userToken

class CompanyDetailsViewModle :BaseViewModle(){
    var companyInfo=MutableLiveData<CompanyInfoBean>()
    var companyMesList=MutableLiveData<List<NewsBean>>()
    var cancleResult=MutableLiveData<Boolean>()
    var companyReports=MutableLiveData<List<MessageData>>()
    fun queryCompanyDetails(comId:String){
        runIO {
             BiApplication.retrofitManager.get<Result<CompanyInfoBean>>(
                 "https://api.sharesite.example/api/1.1/app/company/info",
                 mapOf("comId" to comId),
                 object :NetCallBack<Result<CompanyInfoBean>>(){
                     override fun onNetSuccess(data: Result<CompanyInfoBean>) {
                         companyInfo.postValue(data.data)
                     }

                     override fun onNetFailed(e: ApiException) {
                         // On failure the error is only logged, so companyInfo keeps its previous
                         // value and observers get no update.
                         runUI{
                            MyLog.e(e.msg)
                         }
                     }
                 }
             )
        }
    }
    fun comPanyNews(comId:String,page:Int){
        runIO {
            BiApplication.retrofitManager.get<Result<List<NewsBean>>>(
                "https://api.sharesite.example/api/1.1/app/company/news/list",
                mapOf("comId" to comId,"pageCurrent" to page, "pageLimit" to 10),
                object :NetCallBack<Result<List<NewsBean>>>(){
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        // An empty page and a failed request both post null, so an observer cannot
                        // tell them apart. A non-empty page replaces the previous value rather
                        // than being appended to it here.
                        if(data.data.isNotEmpty()){
                            companyMesList.postValue(data.data)
                        }else{
                            companyMesList.postValue(null)
                        }
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI{
                            MyLog.e(e.msg)
                            companyMesList.postValue(null)
                        }
                    }
                }
            )
        }
    }

    fun cancleFollow(comId: String,isFocusOn:Int){
        runIO {
            // isFocusOn is sent to the server unchanged along with the stored userToken, and
            // followType is always 1.
            VMRetrofitManager.getInstane().put<Result<CancleBean>>(
                "https://api.sharesite.example/api/1.1/userfocus",
                mapOf(
                    "token" to userToken,
                    "isFocusOn" to isFocusOn,
                    "comId" to comId,
                    "followType" to 1
                ),
                object :NetCallBack<Result<CancleBean>>(){
                    override fun onNetSuccess(data: Result<CancleBean>) {
                        // Observers get true when isFocusOn is 0 and false otherwise. "is_follow"
                        // is cleared only when the response reports isExist as 0.
                        if (isFocusOn == 0) {
                            cancleResult.postValue(true)
                            if(data.data.isExist == 0){
                                MMKV.saveBool("is_follow", false)
                            }
                        } else {
                            cancleResult.postValue(false)
                            MMKV.saveBool("is_follow", true)
                        }
                    }

                    // On failure nothing is posted or saved, so cancleResult and "is_follow" keep
                    // their earlier values.
                    override fun onNetFailed(e: ApiException?) {
                    }
                }
            )
        }
    }

    fun shareLink(bean: CompanyInfoBean?,context: Activity,type:SHARE_MEDIA){
        // A null bean returns before any share UI is opened.
        bean?:return
        // The shared link carries the company's comId, uses briefName and detailIntro as its title
        // and description, and uses the app's share logo as the thumbnail.
        val web = UMWeb("https://www.sharesite.example/company?type=2&id=${bean.comId}").apply {
            title = bean.briefName
            description = bean.detailIntro
            setThumb(UMImage(context, R.mipmap.ic_share_logo))
        }
        // type selects the target platform. Every listener callback is empty, so the share outcome
        // is not reported to this view model.
        ShareAction(context).withMedia(web).setPlatform(type)
            .setCallback(object : UMShareListener {
                override fun onStart(p0: SHARE_MEDIA?) {}
                override fun onResult(p0: SHARE_MEDIA?) {}
                override fun onError(p0: SHARE_MEDIA?, p1: Throwable) {
                }
                override fun onCancel(p0: SHARE_MEDIA?) {}
            }).share()
    }

    fun companyReport(comId:String,page:Int){
        runIO {
            // The request sends the same paging parameters as comPanyNews.
            VMRetrofitManager.getInstane().get<Result<List<MessageData>>>(
                "https://api.sharesite.example/api/1.1/app/company/report/list",
                mapOf("comId" to comId,"pageCurrent" to page, "pageLimit" to 10),
                object :NetCallBack<Result<List<MessageData>>>(){
                    override fun onNetSuccess(data: Result<List<MessageData>>) {
                        // Each page replaces companyReports as a whole. Unlike news, an empty list
                        // is posted as is, and a failed request posts nothing.
                        companyReports.postValue(data.data)
                    }
                    override fun onNetFailed(e: ApiException?) {
                    }
                }
            )
        }
    }

}
