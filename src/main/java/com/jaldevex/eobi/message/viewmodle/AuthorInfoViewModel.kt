/*
 * Loads an author's profile, news pages, hot news pages and fan list over HTTP, follows or
 * unfollows users, and shares a profile link. Each request runs inside runIO, and each kind of
 * result goes to its own LiveData field for observers. Profile, follow and fan results are posted
 * straight from the callback. News results are set inside runUI instead. The calls share no state
 * except these fields.
 */
package com.jaldevex.eobi.message.viewmodle

import android.app.Activity

import androidx.lifecycle.MutableLiveData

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
import com.jaldevex.eobi.AuthorInfoBean
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.FansBean
import com.jaldevex.eobi.FollowUserBean
import com.jaldevex.eobi.NewsBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.utils.user_unfollow

class AuthorInfoViewModel:BaseViewModle() {
    var authorInfo= MutableLiveData<AuthorInfoBean>()
    /**
     * Set to false after a successful request to user_unfollow and true after a successful request
     * to any other URL; nothing is posted when a request fails.
     */
    var followResult= MutableLiveData<Boolean>()
    var newsList= MutableLiveData<List<NewsBean>>()
    var hotList= MutableLiveData<List<NewsBean>>()
    var fans= MutableLiveData<FansBean>()

    fun getAuthorInfo(userId:String){
        runIO {
            VMRetrofitManager.getInstane().get("https://api.newsapp.example/api/1.1/user/homepage/info",mapOf("userId" to userId),object :NetCallBack<Result<AuthorInfoBean>>() {
                override fun onNetSuccess(data: Result<AuthorInfoBean>) {

                    authorInfo.postValue(data.data)
                }

                override fun onNetFailed(e: ApiException?) {

                }
            })
        }
    }

    /**
     * The URL picks the action, and the result is chosen by string equality with user_unfollow.
     * For example, passing user_unfollow posts false, while any other follow URL posts true.
     */
    fun addFollow(url:String,followId:String){
        runIO {
            // The response body is not read; only success or failure matters here.
            VMRetrofitManager.getInstane().post(url,mapOf("followId" to followId),object :NetCallBack<Result<FollowUserBean>>(){
                override fun onNetSuccess(data: Result<FollowUserBean>?) {
                   if (url== user_unfollow){
                       followResult.postValue(false)
                   }else{
                       followResult.postValue(true)
                   }
                }

                override fun onNetFailed(e: ApiException?) {
                   
                }

            })
        }

    }

    /**
     * Asks for page `page` with a fixed limit of 10. Each success replaces the whole list instead
     * of appending to it, so any paging must happen in the observer.
     */
    fun getNews(page:Int,authorId:String){
        runIO {
            BiApplication.retrofitManager.get("https://api.newsapp.example/api/1.1/app/message/user/list", mapOf("pageCurrent" to page,
                "pageLimit" to 10, "userId" to authorId),object :NetCallBack<Result<List<NewsBean>>>(){
                override fun onNetSuccess(data: Result<List<NewsBean>>) {
                    runUI {
                        newsList.value=data.data
                    }
                }

                // Unlike the profile and fan failures, this sets the list to null, so observers
                // still receive an update when a request fails.
                override fun onNetFailed(e: ApiException) {
                    runUI {
                        newsList.value=null
                    }
                }

            })
        }

    }
    /**
     * Works the same way as getNews, but uses the hot-list endpoint and hotList, so the two lists
     * load and fail independently.
     */
    fun getHotNews(page:Int,authorId:String){
        runIO {
            BiApplication.retrofitManager.get("https://api.newsapp.example/api/1.1/app/message/user/hot/list",mapOf("pageCurrent" to page,
                "pageLimit" to 10, "userId" to authorId),object :NetCallBack<Result<List<NewsBean>>>(){
                override fun onNetSuccess(data: Result<List<NewsBean>>) {
                    runUI {
                        hotList.value=data.data
                    }
                }

                override fun onNetFailed(e: ApiException) {
                    runUI {
                        hotList.value=null
                    }
                }

            })
        }

    }

    fun getFans(page:Int,userId:String){
        runIO {
            // Goes through the VMRetrofitManager instance, while both news methods use
            // BiApplication.retrofitManager. Pages hold 10 entries.
            VMRetrofitManager.getInstane().get("https://api.newsapp.example/api/1.1/user/fans/list",mapOf("userId" to userId,"pageCurrent" to page,"pageLimit" to 10),object :NetCallBack<Result<FansBean>>() {
                override fun onNetSuccess(data: Result<FansBean>) {

                    fans.postValue(data.data)
                }

                override fun onNetFailed(e: ApiException?) {

                }
            })
        }
    }

    fun shareLink(bean: AuthorInfoBean?, context: Activity,type: SHARE_MEDIA) {
      // Without a bean there is no userId to build the link from, so nothing is shared.
      if (bean==null)return
        val web = UMWeb("https://newsapp.example/personal?type=4&id="+bean.userId)

        web.title =
            bean.userName.toString()

        web.description = "价值研究和投资（分享自@亿万 APP）"

        // Uses the bundled logo when photo is null or empty; otherwise the photo string is passed
        // to UMImage.
        var umImage = if (bean.photo.isNullOrEmpty()) UMImage(context, R.mipmap.ic_share_logo) else UMImage(context, bean.photo)

        //设置小图标

        web.setThumb(umImage)



        ShareAction(context).withMedia(web)

            .setPlatform(type)

            .setCallback(object :UMShareListener{
                override fun onResult(p0: SHARE_MEDIA?) {

                }

                override fun onStart(p0: SHARE_MEDIA?) {

                }

                override fun onCancel(p0: SHARE_MEDIA?) {

                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable) {

                }

            }).

            share()

    }

}
