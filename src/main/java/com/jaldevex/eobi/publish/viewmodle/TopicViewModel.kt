/*
 * Fetches topic lists, topic details, topic news pages, feedback pages and topic company lists
 * over HTTP, and publishes each result to its own LiveData for screens to observe. Each fetch runs
 * inside runIO, and its callback either posts the value from the callback thread or sets it inside
 * runUI. Most failures publish null, and the feedback fetch publishes an empty list. Follow
 * changes are sent by PUT and mirrored into the stored is_follow flag, and topic sharing goes
 * through the Umeng share SDK. Calling a fetch again replaces the earlier value on its LiveData,
 * so observers see only the latest page.
 */
package com.jaldevex.eobi.publish.viewmodle

import android.app.Activity
import android.net.Uri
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
import com.jaldevex.eobi.CompanyBean
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.TopicInfo
import com.jaldevex.eobi.TopicListBean
import com.jaldevex.eobi.utils.MMKV
import com.jaldevex.eobi.utils.getUserToken
import com.jaldevex.eobi.utils.toast

class TopicViewModel: BaseViewModle() {
     /**
      * Holds one page of topics, or null after a failed request.
      */
     var topics = MutableLiveData<List<TopicListBean>>()
     var topicInfo = MutableLiveData<TopicInfo>()
     /**
      * Set to true after a successful unfollow and false after a successful follow.
      */
     var cancleResult = MutableLiveData<Boolean>()
     var newsBean = MutableLiveData<List<NewsBean>>()
     /**
      * Filled only by getFeedBackList, pairing each page with the feedback value it was requested
      * with.
      */
     var pkNews = MutableLiveData<TempEntity>()
     /**
      * Written on the main thread, unlike topics, topicInfo and newsBean, which are posted.
      */
     var companyBeans = MutableLiveData<List<CompanyBean>>()


    fun topicList(page:Int,keyword:String){
        runIO {
            // Page size is fixed at 10 and the keyword goes into the path as one encoded segment;
            // page 2 with keyword "ai" requests .../topic/all/2/10/ai, "a/b" gives .../10/a%2Fb.
            VMRetrofitManager.getInstane().get("https://api.topicshare.example/api/1.4/topic/all/$page/10/${Uri.encode(keyword)}",
                emptyMap<String, Any>(),
                object : NetCallBack<Result<List<TopicListBean>>>(){
                override fun onNetSuccess(data: Result<List<TopicListBean>>) {
                    topics.postValue(data.data)
                }

                override fun onNetFailed(e: ApiException?) {
                    // Null tells observers the page failed, which is different from an empty
                    // result list.
                    topics.postValue(null)
                }
            })
        }
    }

    fun topicInfo(topicId:String){
        runIO {
            VMRetrofitManager.getInstane().get("https://api.topicshare.example/api/1.4/topic/info",
                mapOf(Pair("topicId",topicId)),object:NetCallBack<Result<TopicInfo>>(){
                override fun onNetSuccess(data: Result<TopicInfo>) {
                    topicInfo.postValue(data.data)
                }

                override fun onNetFailed(e: ApiException?) {
                   // Posts null so the observer can tell that the details request failed.
                   topicInfo.postValue(null)
                }
            })
        }
    }

    /**
     * type=0,最新
     * type=1，最热
     */
    fun getTypeTopicList(type:Int,page:Int,topicId:String,feedback:String = ""){
        // Type 0 selects the latest list, and any other value selects the hot list, so type 1 and
        // type 5 both load hot news.
        var url =
            if(type == 0) "https://api.topicshare.example/api/1.1/app/message/topic/newslist"
            else "https://api.topicshare.example/api/1.1/app/message/topic/hot/newslist"
        // Both endpoints take the same query parameters, with the page size fixed at 10.
        runIO {
            VMRetrofitManager.getInstane().get(url,
                mapOf(
                    Pair("pageCurrent",page),
                    Pair("pageLimit",10),
                    Pair("topicId",topicId),
                    Pair("feedback",feedback)),
                object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        newsBean.postValue(data.data)
                    }
                    override fun onNetFailed(e: ApiException) {
                        // Null marks the failure, and it replaces whatever page was shown before.
                        newsBean.postValue(null)
                    }
                })
        }
    }

    /**
     * Uses the same endpoint as getTypeTopicList with type 0, but the result goes to pkNews
     * instead of newsBean.
     */
    fun getFeedBackList(page:Int,topicId: String,feedback: String = "") {
        runIO {
            VMRetrofitManager.getInstane().get("https://api.topicshare.example/api/1.1/app/message/topic/newslist",
                mapOf(
                    Pair("pageCurrent",page),
                    Pair("pageLimit",10),
                    Pair("topicId",topicId),
                    Pair("feedback",feedback)),
                object : NetCallBack<Result<List<NewsBean>>>() {
                    override fun onNetSuccess(data: Result<List<NewsBean>>) {
                        // The feedback value is kept with the page, so an observer of pkNews can
                        // tell which feedback request this list answers. Set on the main thread: two
                        // posted values in a row would deliver only the last side.
                        runUI { pkNews.value = TempEntity(feedback,data.data) }
                    }
                    override fun onNetFailed(e: ApiException) {
                        runUI { pkNews.value = TempEntity(feedback, emptyList()) }
                    }
                })
        }
    }

    fun getCompanys(page: Int, topicId: String){
        runIO {
            // Sends its request through BiApplication.retrofitManager rather than
            // VMRetrofitManager.getInstane(), and also uses a page size of 10.
            BiApplication.retrofitManager.get("https://api.topicshare.example/api/1.1/app/company/list/topic",mapOf(Pair("pageLimit",10),Pair("pageCurrent",page),Pair("topicId",topicId)),object :NetCallBack<Result<List<CompanyBean>>>(){
                override fun onNetSuccess(data: Result<List<CompanyBean>>) {
                    runUI {
                        companyBeans.value = data.data
                    }
                }

                override fun onNetFailed(e: ApiException) {
                    // Logs the error message before the list is cleared.
                    MyLog.e(e.msg)
                    runUI {
                        companyBeans.value = null
                    }
                }
            })
        }
    }


    /**
     * isFocusOn：0-取消关注 1-关注
     */
    fun cancleFollow(comId:String,isFocusOn:Int) {
        runIO {
            // Sends the user token with followType fixed at 1; isFocusOn 0 means unfollow and 1
            // means follow.
            VMRetrofitManager.getInstane().put("https://api.topicshare.example/api/1.1/userfocus",mapOf(
                Pair("token", getUserToken()),
                Pair("isFocusOn",isFocusOn),
                Pair("comId",comId),
                Pair("followType",1)), object : NetCallBack<Result<CancleBean>>() {
                override fun onNetSuccess(data: Result<CancleBean>) {
                    // An unfollow clears is_follow only when the response reports isExist as 0,
                    // while a follow always stores true.
                    if (isFocusOn == 0) {
                        cancleResult.postValue(true)
                        if (data.data.isExist == 0) {
                            MMKV.saveBool("is_follow", false)
                        }
                    } else {
                        cancleResult.postValue(false)
                        MMKV.saveBool("is_follow", true)
                    }
                }

                // Nothing is posted on failure, so cancleResult and is_follow keep their earlier
                // values; the failure is shown as a toast.
                override fun onNetFailed(e: ApiException?) {
                    runUI { toast(e?.msg ?: "") }
                }
            })
        }
    }
    /**
     * Returns silently when there is no topic to share.
     */
    fun shareLink(bean: TopicInfo?, context: Activity, type: SHARE_MEDIA) {
        if(bean == null) return
        var web:UMWeb
        // Topic type "2" links to the pkTopic page with type=5, and any other type links to the
        // topic page with type=3; both carry the topic id.
        if(bean.type == "2"){
            web = UMWeb("https://topicshare.example/pkTopic?type=5&id=${bean.topicId}")
        }else{
            web = UMWeb("https://topicshare.example/topic?type=3&id=${bean.topicId}")
        }
        web.setTitle("#${bean.name}#示例话题")
        web.setDescription("价值研究和投资（分享自@示例 APP）")
        // The thumbnail is loaded from the topic's pictureUrl.
        web.setThumb(UMImage(context,bean.pictureUrl))
        // Every listener callback is empty, so neither the outcome of the share nor any error is
        // passed back to the caller.
        ShareAction(context).withMedia(web).setPlatform(type).setCallback(object :
            UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {}

            override fun onResult(p0: SHARE_MEDIA?) {}

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable) {}

            override fun onCancel(p0: SHARE_MEDIA?) {}
        }).share()
    }
}
