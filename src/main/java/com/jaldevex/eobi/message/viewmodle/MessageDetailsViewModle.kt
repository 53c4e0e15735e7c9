/*
 * Loads a news item, its related reports, paged comments and feedback stats from HTTP endpoints,
 * and sends shares, comments, comment deletions and feedback for that item. Each request starts
 * inside runIO, and its callback publishes the result through one of the MutableLiveData fields,
 * either with postValue or by assigning value inside runUI. Adding and deleting comments also
 * change a MessageCommentAdapter passed in by the caller and post a CommentCountEvent on RxBus.
 * The comment and feedback submissions set the inherited showLoading to true first, and both of
 * their callbacks set it back to false.
 */
package com.jaldevex.eobi.message.viewmodle

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.event.EventCenter
import com.example.library.net.ApiException
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.example.library.rxbus.RxBus
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CommentListBean
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.FeedBackCountBean
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.NewsInfoBean
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.CommentCountEvent
import com.jaldevex.eobi.message.adapter.MessageCommentAdapter
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.toast

class MessageDetailsViewModle : BaseViewModle() {

    // 资讯详情
    var newsInfo = MutableLiveData<NewsInfoBean>()

    // 更新分享次数
    var upDateCount = MutableLiveData<Int>()

    // 评论列表
    var commentList = MutableLiveData<List<CommentListBean>>()

    /**
     * Becomes true only when sendComment succeeds with type 1. It becomes false whenever posting a
     * comment fails.
     */
    var addCommentResult = MutableLiveData<Boolean>()

    /**
     * True when the server's resultCount is larger than page * 10, meaning more comments exist
     * beyond the page just loaded.
     */
    var loadMoreStatue = MutableLiveData<Boolean>()
    var reports = MutableLiveData<List<MessageData>>()
    /**
     * Set to true by delete once the adapter has no rows left.
     */
    var noData = MutableLiveData<Boolean>()
    var feedBean = MutableLiveData<FeedBackCountBean>()
    /**
     * Receives the feedback type that commitFeedBack has just submitted successfully.
     */
    var commitFeedBackResult = MutableLiveData<Int>()
    // 查询资讯详情
    fun queryNewsInfo(id: String) {

        // The result is assigned with value inside runUI rather than posted. A failed request
        // leaves newsInfo unchanged.
        runIO {
            BiApplication.retrofitManager.get("https://api.newsapp.example/api/1.1/app/message/news/info", mapOf("messageId" to id),
                object : NetCallBack<Result<NewsInfoBean>>() {
                    override fun onNetFailed(e: ApiException) {
                        runUI {
                        }
                    }

                    override fun onNetSuccess(data: Result<NewsInfoBean>) {
                        runUI {
                            newsInfo.value = data.data
                        }
                    }

                })
        }
    }


    /**
     * Fetches the reports linked to messageId into reports. A failed request changes nothing.
     */
    fun aboutData(id: String ) {
        runIO {
            BiApplication.retrofitManager.get("https://api.newsapp.example/api/1.1/app/message/company/report/list", mapOf("messageId" to id), object : NetCallBack<Result<List<MessageData>>>(){
                override fun onNetSuccess(data: Result<List<MessageData>>) {
                    runUI {
                        reports.value = data.data
                    }
                }

                override fun onNetFailed(e: ApiException) {

                }
            })
        }
    }

    /**
     * Sends a shareCount of 1 for messageId. On success it posts 0 to upDateCount, so observers
     * learn that the update went through, not the new total.
     */
    fun clickCount(messageId: String) {
        runIO {
            BiApplication.retrofitManager.post(
                "https://api.newsapp.example/api/1.0/app/mainproduct/news/update",
                mapOf("messageId" to messageId, "shareCount" to 1),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>) {
                        upDateCount.postValue(0)
                    }

                    override fun onNetFailed(e: ApiException) {
                        // The toast shows the error's msg, so the user sees why the share count
                        // was not updated.
                        runUI { toast(e.msg) }

                    }
                })
        }

    }

    /**
     * A null bean is ignored. The link embeds bean.messageId, and the title falls back to content
     * when title is null or empty, because TextUtils.isEmpty covers both.
     */
    fun shareLink(bean: NewsInfoBean?, context: Activity, type: SHARE_MEDIA) {
        if (bean == null) {
            return
        }
        val web = UMWeb("https://www.newsapp.example/article?type=1&id=${bean.messageId}")
        web.title = if (TextUtils.isEmpty(bean.title)) bean.content else bean.title
        web.description = bean.content
        web.setThumb(UMImage(context, R.mipmap.ic_share_logo))
        ShareAction(context).withMedia(web).setPlatform(type).setCallback(object :
            UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {

            }

            // Only onResult reports share_result as "success". A cancelled share and a failed
            // share both report "fail", and onStart does nothing.
            override fun onResult(p0: SHARE_MEDIA?) {
                YmengClick(context, "share_click", mapOf("share_result" to "success"))
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                YmengClick(context, "share_click", mapOf("share_result" to "fail"))
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable) {
                YmengClick(context, "share_click", mapOf("share_result" to "fail"))
            }

        }).share()


    }

    //评论
    fun commentList(messageId: String, page: Int) {
        // The page number and a fixed page size of 10 go into the URL path. An empty page posts
        // null to commentList, not an empty list, and leaves loadMoreStatue unchanged.
        runIO {
            VMRetrofitManager.getInstane()
                .get("https://api.newsapp.example/api/1.1/message/${messageId}/comments/${page}/10", emptyMap<String, Any>(),
                    object : NetCallBack<Result<List<CommentListBean>>>() {
                        override fun onNetSuccess(data: Result<List<CommentListBean>>) {
                            if (data.data.isEmpty()) {
                                // 无数据
                                commentList.postValue(null)
                            } else {
                                commentList.postValue(data.data)
                                //判断是否加载完成
                                var resultPage = data.page!!
                                // For example, with resultCount 25, page 2 gives 25 > 20, so more
                                // pages remain. Page 3 gives 25 <= 30, so loading stops.
                                if (resultPage.resultCount <= page * 10) {
                                    loadMoreStatue.postValue(false)
                                } else {
                                    loadMoreStatue.postValue(true)
                                }
                            }
                        }

                        override fun onNetFailed(e: ApiException) {
                        }

                    })
        }
    }

    // oneAdapter  is MessageCommentAdapter
    fun sendComment(
        messageId: String,
        content: String,
        targetId: String,//接收对象id
        target: String,//接收对象type  回复的话是comment
        pos1: Int,
        type: Int,
        oneAdapter: Any?,
        userId: String
    ) {
        // showLoading is assigned with value, so this method is called from the main thread. Type
        // 1 posts a top-level comment. Any other type appends the returned CommentReply to the
        // replies of adapter row pos1.
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().postObject("https://api.newsapp.example/api/1.1/comment", mapOf(
                "content" to content,
                "mainId" to messageId,
                "target" to target,
                "targetId" to targetId,
                "userId" to userId
            ), object : NetCallBack<Result<CommentReply>>() {
                override fun onNetFailed(e: ApiException?) {
                    showLoading.postValue(false)
                    addCommentResult.postValue(false)
                }

                override fun onNetSuccess(data: Result<CommentReply>) {
                    showLoading.postValue(false)

                    runUI {
                        // 刷新评论数
                        toast("评论成功")
                        // The event carries the label "新增评论" (new comment) and two zeros. delete
                        // passes 1 and the Int returned by the server in the same two positions.
                        RxBus.getDefault()
                            .post(
                                EventCenter(
                                    CommentCountEvent(
                                        "新增评论",
                                        messageId,
                                        0,
                                        0
                                    )
                                )
                            )
                        // With type 1, the only result is the LiveData flag. With other types, the
                        // adapter changes only when oneAdapter really is a MessageCommentAdapter.
                        if (type == 1) {
                            addCommentResult.postValue(true)
                        } else {
                            // oneAdapter  is MessageCommentAdapter
                            if (oneAdapter is MessageCommentAdapter) {
                                (oneAdapter.data[pos1].commentReplies as ArrayList<CommentReply>).add(
                                    data.data
                                )
                            }
                        }
                        // Row pos1 is redrawn for both types whenever the adapter is a
                        // MessageCommentAdapter, even after a top-level comment.
                        if (oneAdapter is MessageCommentAdapter) {
                            oneAdapter.notifyItemChanged(pos1)
                        }
                    }
                }

            })
        }

    }

    /**
     * Type 1 removes the whole row at positionOne. Any other type removes only the reply at
     * positionTwo inside that row. The adapter is changed only after the server confirms the
     * delete.
     */
    fun delete(
        commentId: String,
        positionOne: Int,
        positionTwo: Int,
        type: Int,
        messageId: String,
        oneAdapter: MessageCommentAdapter
    ) {
        runIO {
            VMRetrofitManager.getInstane()
                .delete("https://api.newsapp.example/api/1.1/comment/" + commentId, emptyMap<String, Any>(), object :
                    NetCallBack<Result<Int>>() {
                    override fun onNetSuccess(data: Result<Int>) {
                        runUI {
                            // The event passes the Int returned by the delete call, so listeners
                            // can update their comment counts from the server's value.
                            RxBus.getDefault().post(
                                EventCenter(
                                    CommentCountEvent(
                                        "删除评论",
                                        messageId,
                                        1,
                                        data.data
                                    )
                                )
                            )
                            MyLog.e("pos", positionOne.toString())
                            if (type != 1) {
                                oneAdapter.data[positionOne].commentReplies.removeAt(positionTwo)
                            } else {
                                oneAdapter.removeAt(positionOne)
                            }
                            // This runs after either kind of removal, so row positionOne is always
                            // redrawn.
                            oneAdapter.notifyItemChanged(positionOne)
                            // Checked after the removal, so deleting the last top-level comment
                            // sets noData. value can be assigned here because the block runs in
                            // runUI.
                            if (oneAdapter.data.isEmpty()) {
                                noData.value = true
                            }
                        }
                    }

                    override fun onNetFailed(e: ApiException) {
                    }
                })
        }
    }

    /**
     * Fetches the feedback statistics for messageId into feedBean. A failed request leaves
     * feedBean unchanged.
     */
    fun getFeedBackCount(messageId: String) {
        runIO {
            VMRetrofitManager.getInstane().get(
                "https://api.newsapp.example/api/1.1/message/" + messageId + "/feedback/stats",
                emptyMap<String, Any>(),
                object : NetCallBack<Result<FeedBackCountBean>>() {
                    override fun onNetSuccess(data: Result<FeedBackCountBean>) {
                        feedBean.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException) {
                    }

                })

        }

    }

    /**
     * type goes into the URL path as the chosen feedback option. On success it is echoed to
     * commitFeedBackResult, so the observer knows which option was recorded. A failure only clears
     * the loading state.
     */
    fun commitFeedBack(type: Int, messageId: String) {
        showLoading.value = true
        runIO {
            VMRetrofitManager.getInstane().post(
                "https://api.newsapp.example/api/1.1/message/" + messageId + "/feedback/" + type,
                emptyMap(),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>?) {
                        // The result is posted before showLoading is cleared, so observers see the
                        // recorded type first.
                        commitFeedBackResult.postValue(type)
                        showLoading.postValue(false)
                    }

                    override fun onNetFailed(e: ApiException?) {
                        showLoading.postValue(false)
                    }
                })
        }
    }
}
