/*
 * Backs a report detail screen, with results delivered through LiveData fields that the screen
 * observes. A PDF is kept under the root of external storage: checkPdf reports whether it exists
 * through checkResult, and downLoadPdf writes to that same path while reporting progress and
 * completion. sendComment posts a comment or reply, broadcasts a ReportCountEvent and then either
 * signals the screen or updates the adapter row directly. clickCount records one share, shareLink
 * opens the share SDK and logs the outcome, and getReportDetails loads the report into
 * messageData. Network callbacks use postValue, while the PDF check and download completion assign
 * value directly.
 */
package com.jaldevex.eobi.data.viewmodel

import android.app.Activity
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.example.library.Utils.MyLog
import com.example.library.base.BaseViewModle
import com.example.library.event.EventCenter
import com.example.library.net.ApiException
import com.example.library.net.DownLoadCallBack
import com.example.library.net.NetCallBack
import com.example.library.net.Result
import com.example.library.net.VMRetrofitManager
import com.example.library.net.progress.ProgressCallBack
import com.example.library.rxbus.RxBus
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.jaldevex.eobi.BiApplication
import com.jaldevex.eobi.CommentReply
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.R
import com.jaldevex.eobi.event.ReportCountEvent
import com.jaldevex.eobi.message.adapter.MessageCommentAdapter
import com.jaldevex.eobi.utils.YmengClick
import com.jaldevex.eobi.utils.toast
import java.io.File

class DataDetailsViewModel:BaseViewModle(){

    /**
     * Set to true only when a top-level comment (type 1) succeeds, and to false on any comment
     * failure.
     */
    var addCommentResult=MutableLiveData<Boolean>()

    /**
     * Receives 0 after the share count update succeeds, so observers react to the emission rather
     * than to the number.
     */
    var upDateCount=MutableLiveData<Int>()

    var nomalPath=""

    var percent=MutableLiveData<Float>()
    /**
     * Set to true once the reported current byte count equals the total.
     */
    var downLoadComplete=MutableLiveData<Boolean>()

    /**
     * Holds true or false from checkPdf, and false when a download fails.
     */
    var checkResult= MutableLiveData<Boolean>()

    var messageData= MutableLiveData<MessageData>()

    /**
     * The target path is built exactly as in checkPdf, so a later check finds the downloaded file.
     * The callback fuc receives each raw progress value, while the log shows it truncated, so 42.7
     * is logged as 42.
     */
    fun downLoadPdf(url :String,fileName:String,fuc:(Float)->Unit){
        val sdCard = Environment.getExternalStorageDirectory() //获得根目录.
        val dirFile = sdCard.absoluteFile
        if (!dirFile.exists()) { //如果文件夹不存在，则创建该文件夹
            dirFile.mkdir()
        }
        val file=File(dirFile,fileName)
        VMRetrofitManager.getInstane().downLoadFile(url,
            object : DownLoadCallBack(object :ProgressCallBack{
                override fun downloadProgress(progress: Float, total: Long, curent: Long) {
                    MyLog.e("${progress.toInt()}")
                    fuc(progress)
                    // For example, with a total of 2048 and a current count of 2048, completion is
                    // flagged. Because this uses value, the callback must arrive on the main
                    // thread.
                    if(curent==total){
                        downLoadComplete.value=true
                    }

                }

                override fun uploadProgress(progress: Float, done: Boolean) {

                }
            },file.absolutePath){
                override fun onNetFailed(e: java.lang.Exception?) {
                    // The file is not there, so the screen offers the download again.
                    checkResult.postValue(false)
                }
            })
    }



    /**
     * Runs synchronously and assigns value, so it has to be called from the main thread.
     */
    fun checkPdf(fileName: String){
            val sdCard = Environment.getExternalStorageDirectory() //获得根目录.
            val dirFile = sdCard.absoluteFile
            if (!dirFile.exists()) { //如果文件夹不存在，则创建该文件夹
                dirFile.mkdir()
            }
            val file=File(dirFile,fileName)
            checkResult.value=file.exists()
    }

    /**
     * pos1 is the row index in oneAdapter. oneAdapter is used only if it is a
     * MessageCommentAdapter, and any other value is ignored.
     */
    fun sendComment(messageId:String,content:String,targetId:String,
                    target:String,pos1:Int,type:Int,oneAdapter: Any?,userId:String){
        showLoading.value=true
        runIO {
            VMRetrofitManager.getInstane().postObject("https://api.app.example/api/1.1/comment",
                mapOf("content" to content,"mainId" to messageId,
                    "target" to target,"targetId" to targetId,"userId" to userId),
                    object : NetCallBack<Result<CommentReply>>() {
                        override fun onNetSuccess(data: Result<CommentReply>) {
                            showLoading.postValue(false)
                            runUI {
                                toast("评论成功")
                                // The event carries the messageId to any bus subscriber, whatever
                                // the comment type.
                                RxBus.getDefault().post(EventCenter(ReportCountEvent("新增评论",messageId)))
                                // For type 1, the screen is signalled. For any other type, the
                                // returned reply is appended to the replies of row pos1, so type 2
                                // with pos1 = 3 adds it to row 3. In both cases that row is then
                                // redrawn.
                                if(type==1){
                                    addCommentResult.postValue(true)
                                }else{
                                   if(oneAdapter is MessageCommentAdapter){
                                       oneAdapter.data[pos1].commentReplies.add(data.data) }
                                }
                                if(oneAdapter is MessageCommentAdapter){
                                    oneAdapter.notifyItemChanged(pos1)
                                }

                            }
                        }

                        override fun onNetFailed(e: ApiException?) {
                            showLoading.postValue(false)
                            addCommentResult.postValue(false)
                        }
                    })
        }
    }

    /**
     * Sends a share count of 1 for the message through BiApplication.retrofitManager. On failure,
     * the server message is shown as a toast on the UI thread.
     */
    fun clickCount(messageId: String){
        runIO {
            BiApplication.retrofitManager.post("https://api.app.example/api/1.0/app/mainproduct/news/update",
                mapOf("messageId" to messageId,"shareCount" to 1),
                object : NetCallBack<Result<Any>>() {
                    override fun onNetSuccess(data: Result<Any>) {

                        upDateCount.postValue(0)
                    }

                    override fun onNetFailed(e: ApiException) {
                        runUI {
                            toast(e.msg)
                        }                    }
                })
        }
    }

    /**
     * Returns silently when bean is null. The shared link embeds the messageId, and the thumbnail
     * is an app resource.
     */
    fun shareLink(bean: MessageData?, context: Activity, type: SHARE_MEDIA){
        if(bean==null)return
        var web = UMWeb("https://app.example/report?type=6&id="+bean.messageId)
        web.title = bean.title //标题
        web.description = "价值研究和投资（分享自@亿万 APP）" //描述
        web.setThumb(UMImage(context, R.mipmap.ic_share_logo));
        ShareAction(context)
            .withMedia(web).setPlatform(type)
            .setCallback(object : UMShareListener {
                // Analytics records success here, and records failure on cancel or error. Starting
                // a share records nothing.
                override fun onResult(p0: SHARE_MEDIA?) {
                    YmengClick(context,"share_click", mapOf("share_result" to "success"))
                }

                override fun onStart(p0: SHARE_MEDIA?) {
                }

                override fun onCancel(p0: SHARE_MEDIA?) {
                    YmengClick(context,"share_click", mapOf("share_result" to "fail"))
                }

                override fun onError(p0: SHARE_MEDIA?, p1: Throwable) {
                    YmengClick(context,"share_click", mapOf("share_result" to "fail"))
                }
            }).share()
    }


    /**
     * On success, the report body is posted to messageData. Failures are ignored, so messageData
     * keeps its previous value.
     */
    fun getReportDetails(id:String){
        runIO {
            VMRetrofitManager.getInstane().get("https://api.app.example/api/1.1/app/message/report/info",
                mapOf("messageId" to id),
                object : NetCallBack<Result<MessageData>>() {
                    override fun onNetSuccess(data: Result<MessageData>) {
                        messageData.postValue(data.data)
                    }

                    override fun onNetFailed(e: ApiException?) {

                    }
                })
        }
    }


}
