/*
 * Shows the details of one research report and lets the user download, read, share and comment on
 * it. The messageId from the intent extras starts the view model's report request. Each
 * messageData emission fills the header and tags, stores the report in bean for the click
 * handlers, and asks whether the PDF already exists locally. checkResult and the download progress
 * then drive tv_download, whose label text ("下载" or "阅读") is the state down() branches on. Storage
 * permission is requested with code 100 before downloading, and a successful comment raises the
 * count and posts an add_code event.
 */
package com.jaldevex.eobi.data

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.library.BaseVMActivity
import com.example.library.Utils.StatusBarUtil
import com.example.library.event.EventCenter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.jaldevex.eobi.MessageData
import com.jaldevex.eobi.R
import com.jaldevex.eobi.data.viewmodel.DataDetailsViewModel
import com.jaldevex.eobi.dialog.BottomShareDialog
import com.jaldevex.eobi.dialog.CommentDialog
import com.jaldevex.eobi.event.AddComment
import com.jaldevex.eobi.message.fragment.CommentFragment
import com.jaldevex.eobi.message.fragment.add_code
import com.jaldevex.eobi.utils.countType
import com.jaldevex.eobi.utils.goToAuthorInfoActivity
import com.jaldevex.eobi.utils.goToChooseIndentity
import com.jaldevex.eobi.utils.goToLoginActivity
import com.jaldevex.eobi.utils.isLogin
import com.jaldevex.eobi.utils.tagLayout
import com.jaldevex.eobi.utils.toast
import com.jaldevex.eobi.utils.userPhotoMessage
import com.jaldevex.eobi.utils.YmengClick
import kotlinx.android.synthetic.main.activity_data_details.*

/**
 * 数据详情
 */
class DataDetailsActivity : BaseVMActivity<DataDetailsViewModel>() {
    /**
     * 研报信息
     */
    var bean: MessageData?=null
    override fun getLayoutId(): Int {
        return R.layout.activity_data_details
    }

    override fun getModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun getModel(): Class<DataDetailsViewModel> {
        return DataDetailsViewModel::class.java
    }
    // Activity.checkSelfPermission and requestPermissions exist only from API 23, which this
    // annotation records for the click handler that calls them.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initViewAndEvents() {
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        // Both assertions throw at start-up if the extras or the "messageId" string are missing,
        // so callers must always supply it.
        val messageId=intent.extras!!.getString("messageId")!!
        // The request can start before the observers are attached, because LiveData hands its
        // latest value to an observer once it becomes active.
        viewModle.getReportDetails(messageId)
        viewModle.messageData.observe(this, Observer {
            bean=it
            tv_news_title.text=it.title
            tv_name.text=it.userName
            tv_time.text=it.createTime
            tv_pub_time.text="研报发布时间："+it.pubTime
            tv_comment.text="评论 "+it.commentCount.countType()
            tv_foward.text="转发 "+it.shareCount.countType()
            userPhotoMessage(it.photo,it.userName,rl_photo)
            // The tag row is shown when any of the three tag sources has entries; nothing here
            // hides it again for a later emission.
            if(!it.iyiouMessageTagPVOS.isNullOrEmpty()||!it.name.isNullOrEmpty()||!it.iyiouBiIntelligenceCompanyDBOS.isNullOrEmpty()){
                tag_layout.visibility=View.VISIBLE
            }
            tagLayout(tag_layout,it.iyiouMessageTagPVOS,it.name,it.topicId,it.topicType,it.iyiouBiIntelligenceCompanyDBOS)
            // The name checked here is title + ".pdf", the same name down() downloads to, so the
            // check and the download refer to one file.
            viewModle.checkPdf(it.title+".pdf")
        })
        viewModle.checkResult.observe(this, Observer {
            if(it){
                tv_download.text="阅读"
            }else{
                tv_download.text="下载"
            }
            // The button stays hidden until this first check result, so down() never runs before a
            // label has been set.
            tv_download.visibility=View.VISIBLE
            tv_download.isClickable=true
        })
        tv_download.setOnClickListener {
            //动态申请权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The array order (READ, then WRITE) is what onRequestPermissionsResult relies on
                // when it reads grantResults[0] and [1].
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            } else {
                //下载pdf
               down()
            }
        }
        ll_read.setOnClickListener {
            //跳转pdf阅读界面
            if(bean==null){
                return@setOnClickListener
            }
            // This opens the reader with the remote reportFile as "url", whether or not the PDF
            // has been downloaded.
            goToActivityWithBundle(PdfReadActivity::class.java, bundleOf("url" to bean!!.reportFile,"title" to bean!!.title))
        }
        img_back.setOnClickListener {
            finish()
        }
        img_share.setOnClickListener {
            //分享弹窗
            BottomShareDialog(this, object : BottomShareDialog.shareListener {
                override fun share(type: Int) {
                    if(bean==null){
                        return
                    }
                    //分享到微信或朋友圈
                    viewModle.clickCount(bean!!.messageId)
                    // Type 0 shares to WeChat chat and 1 to WeChat Moments; any other type shares
                    // nothing.
                    when (type) {
                        0 -> {
                            viewModle.shareLink(
                                bean, this@DataDetailsActivity,
                                SHARE_MEDIA.WEIXIN
                            )
                        }

                        1 -> {
                            viewModle.shareLink(
                                bean, this@DataDetailsActivity,
                                SHARE_MEDIA.WEIXIN_CIRCLE
                            )
                        }

                        else -> {
                        }
                    }
                    //点击后转发数+1
                    bean!!.shareCount++
                    tv_foward.text="转发 "+bean!!.shareCount.countType()
                }

            }).apply {
                isHidePic = true
            }.show()
        }
        viewModle.percent.observe(this, Observer {
            // The progress is truncated, so 42.7 shows "42%".
            tv_download.text= "${it.toInt()}%"
        })
        // The comment list is a fragment keyed by the same messageId.
        addFragment(R.id.container, CommentFragment.getInstance(messageId))
        tv_talk.setOnClickListener {
            // Users who are not logged in go to login and the dialog is not opened.
            if(!isLogin()){
                goToLoginActivity(this@DataDetailsActivity)
                return@setOnClickListener
            }
            CommentDialog(this@DataDetailsActivity, object : CommentDialog.CommentListener {
                override fun send(content: String) {
                    // Only an empty string is rejected; whitespace-only content is sent.
                    if (content.isEmpty()) {
                        toast("评论内容不能为空")
                        return
                    }
                    goToChooseIndentity(this@DataDetailsActivity, "1") {
                        // When the identity chooser returns nothing, the comment is sent with an
                        // empty userId.
                        if (it != null) {
                            comment(messageId, content, it.userId)
                        } else {
                            comment(messageId, content, "")
                        }
                    }
                }

            }, "写评论").show()
        }
        rl_photo.setOnClickListener {
            bean?.let {
                goToAuthorInfoActivity(this,it.userId)
            }
        }
        tv_name.setOnClickListener {
            bean?.let {
                goToAuthorInfoActivity(this,it.userId)
            }
        }
        viewModle.addCommentResult.observe(this, Observer {
            if(it){
                // This assumes the report has already loaded, since the comment is about that
                // report.
                bean!!.commentCount++
                tv_comment.text="评论 "+bean!!.commentCount.countType()
                postEvent(EventCenter(add_code, AddComment("发布评论成功")))
            }
        })
    }
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers no results and is ignored.
        if(requestCode == 100 && grantResults.isNotEmpty()) {
            // Both permissions must be granted. With the READ, WRITE request order, [0] is read
            // storage and [1] is write storage.
            if(grantResults[0] ==PackageManager.PERMISSION_GRANTED && grantResults[1] ==PackageManager.PERMISSION_GRANTED) {
                down()
            } else {
                //是否勾选了不在询问
                if(!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    toast("请前往应用设置页面打开存储权限")
                }
            }
        }
    }
    // The label text is the state machine: "下载" starts a download and "阅读" opens the reader. A
    // percentage label matches neither, so taps during a download do nothing.
    private fun down(){
        if(bean==null){
            return
        }
        //下载pdf到本地
        if(tv_download.text=="下载"){
            // Taps stay disabled until the callback reports 100, or the download fails, so a second
            // download can't start while one is running.
            tv_download.isClickable=false
            viewModle.downLoadPdf(bean!!.reportFile,bean!!.title+".pdf"){
                // The callback reports progress as a number; 99.6 shows "99%".
                tv_download.text= "${it.toInt()}%"
                // Only a value whose integer part is exactly 100 switches the label to "阅读" and
                // re-enables taps.
                if(it.toInt()==100){
                    tv_download.text= "阅读"
                    tv_download.isClickable=true
                }
            }
        }else if(tv_download.text=="阅读"){
            goToActivityWithBundle(PdfReadActivity::class.java, bundleOf("url" to bean!!.reportFile, "title" to bean!!.title))
        }
    }
    override fun requestDataOnResume() {

    }
    private fun comment(messageId: String, content: String, userId: String) {
        // An analytics "comment_click" event carrying the message id is logged before the send.
        YmengClick(mContext, "comment_click", mapOf("message_id" to messageId))
        // The result comes back through addCommentResult, which updates the count and posts the
        // refresh event.
        viewModle.sendComment(messageId, content, messageId, "1", 0, 1, null, userId)
    }
    override fun onGetEvent(eventCenter: EventCenter<*>?) {

    }
    override fun isTransParentStateBar(): Boolean {
        return false
    }

    override fun isHighLightStateBar(): Boolean {
        return true
    }

    override fun isRegistReceiveEvent(): Boolean {
        return false
    }
}
